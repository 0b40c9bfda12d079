/*
 * Static defaults: -1 marks an invalid index and an invalid id, and enabled starts true.
 */
package com.mt.mtxx.compat;

public class DefaultSettings {
    public static int invalidIndex = -1;
    public static int invalidId = -1;

    public static boolean defaultEnabled = true;
}
