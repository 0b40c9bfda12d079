/*
 * Declares an empty marker interface that adds no methods.
 */
package com.renvozo.webview.utils;

public interface UnProguard {
}
