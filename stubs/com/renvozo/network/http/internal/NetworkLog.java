package com.renvozo.network.http.internal;

import android.util.Log;

/**
 * Stand-in for the maker's HTTP wrapper (its log, written to android.util.Log).
 */
public class NetworkLog {
    public static final Logger LOGGER = new Logger();

    public static String getPrefix() {
        return "[" + Thread.currentThread().getName() + "] ";
    }

    public static class Logger {
        public void debug(String tag, String msg) {
            Log.d(tag, msg);
        }

        public void warn(String tag, String msg) {
            Log.w(tag, msg);
        }
    }
}
