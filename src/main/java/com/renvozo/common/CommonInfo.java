/*
 * Empty class with no fields or methods.
 */
package com.renvozo.common;

public class CommonInfo {
}
