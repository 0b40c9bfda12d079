/*
 * Process-wide debug switch: log writes to Logcat under the WorkFlow tag only while enabled, and
 * each TaskWorkFlow constructor resets it.
 */
package com.renvozo.util.workflow;

import android.util.Log;

/**
 * <p/>
 * [任务工作流]日志显示
 */
class TaskLog {

    private static boolean enabled = false;

    static void setEnabled(boolean enabled) {
        TaskLog.enabled = enabled;
    }

    static void log(String message) {
        if (enabled) {
            Log.d("WorkFlow", message);
        }
    }
}
