/*
 * An error information type that declares no fields or methods.
 */
package com.renvozo.library.account.model;

public class ErrorInfo {
}
