// Stand-in for Tencent X5 (TBS) TbsLogClient: the SDK's log sink, writing to android.util.Log.
package com.tencent.smtt.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs to logcat only.
 */
public class TbsLogClient {
    private static final String TAG = "TbsLog";

    public TbsLogClient(Context context) {
    }

    public void i(String tag, String msg) {
        Log.i(TAG, tag + " " + msg);
    }

    public void e(String tag, String msg) {
        Log.e(TAG, tag + " " + msg);
    }

    public void w(String tag, String msg) {
        Log.w(TAG, tag + " " + msg);
    }

    public void d(String tag, String msg) {
        Log.d(TAG, tag + " " + msg);
    }

    public void v(String tag, String msg) {
        Log.v(TAG, tag + " " + msg);
    }

    public void writeLog(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Empty here; X5 saves its log to disk.
     */
    public void writeLogToDisk() {
    }
}
