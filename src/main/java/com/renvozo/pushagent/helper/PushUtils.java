/*
 * Reads the installed versionCode and checks a seconds-based time window.
 */
package com.renvozo.pushagent.helper;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 推送数据的版本与时间判断
 */
public class PushUtils {

    public static int getLocalVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns 0 when the package lookup fails.
            return 0;
        }
    }

    /**
     * 当前时间是否在 [startTime, endTime] 内（秒），0 表示该端不限
     */
    public static boolean isInTimeRange(long startTime, long endTime) {
        long now = System.currentTimeMillis() / 1000;
        // now is in seconds. With start 100 and end 0, now 150 gives true and now 50 gives false.
        return (startTime <= 0 || now >= startTime) && (endTime <= 0 || now <= endTime);
    }
}
