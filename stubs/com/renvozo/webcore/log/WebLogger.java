// Stand-in for the maker's web-core SDK WebLogger: formatted logging to android.util.Log.
package com.renvozo.webcore.log;

import android.util.Log;

public class WebLogger {
    private static final String TAG = "MTWebCore";

    private static String format(String msg, Object... args) {
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }

    public static void debug(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void info(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void warn(String msg, Object... args) {
        Log.w(TAG, format(msg, args));
    }

    public static void error(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    public static void logThrowable(Throwable t) {
        Log.w(TAG, t);
    }
}
