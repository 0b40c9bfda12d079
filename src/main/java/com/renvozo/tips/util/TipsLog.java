/*
 * Sends debug and error messages to Debug.d and Debug.e under the shared tag "MTTips".
 */
package com.renvozo.tips.util;

import com.renvozo.library.util.Debug.Debug;

public class TipsLog {
    private static final String TAG = "MTTips";

    public static void debug(String msg) {
        Debug.d(TAG, msg);
    }

    public static void error(String msg) {
        Debug.e(TAG, msg);
    }
}
