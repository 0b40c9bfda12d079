/*
 * Builds a one-line device description from manufacturer, model and SDK level for logs.
 */
package com.renvozo.meitupic.materialcenter.core.utils;

import android.os.Build;

public class DebugInfo {
    /**
     * 设备信息，用于日志
     */
    public static String getInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
