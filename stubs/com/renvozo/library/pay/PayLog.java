// Stand-in for the pay SDK's log (the maker's pay SDK): writes to the Android log while enabled.
package com.renvozo.library.pay;

import android.util.Log;

public class PayLog {
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        PayLog.enabled = enabled;
    }

    public static void log(String message) {
        if (enabled) {
            Log.d("PayLog", message);
        }
    }

    public static void error(String message) {
        if (enabled) {
            Log.e("PayLog", message);
        }
    }
}
