/*
 * Declares an empty public class with no fields or methods.
 */
package com.renvozo.debugpanel;

public class Placeholder {
}
