/*
 * Generic class with one type parameter and no fields or methods.
 */
package com.renvozo.util.optimus;

public class Holder<T> {
}
