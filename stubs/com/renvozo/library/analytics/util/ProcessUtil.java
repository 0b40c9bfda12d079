package com.renvozo.library.analytics.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Stand-in for the analytics SDK's process check: the main process carries the package's name.
 */
public class ProcessUtil {

    public static boolean isMainProcess(Application application) {
        if (application == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return application.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }
}
