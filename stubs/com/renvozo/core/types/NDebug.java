package com.renvozo.core.types;

import android.util.Log;

/**
 * Stand-in for the maker's native-library logger (image SDK), writing to android.util.Log.
 */
public class NDebug {
    public static final String TAG = "mtimage";

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
