/*
 * Decides whether a push fetch is due by comparing now with the time stored by saveFetchTime in
 * the push SharedPreferences file.
 */
package com.renvozo.pushagent.timing;

import android.content.Context;

import com.renvozo.mtxx.config.AppConfig;

/**
 * 推送数据拉取间隔：测试环境按配置的分钟数，正式环境一小时
 */
public class PushFetchTimer {
    private static final String PREFS = "push";
    private static final String KEY_FETCH_TIME = "key_push_fetch_time";

    public static boolean isFetchDue(Context context, boolean testMode) {
        // Converts minutes to milliseconds: a test value of 5 gives 300000 ms, and the default of
        // 60 gives 3600000 ms.
        long interval = (testMode ? AppConfig.getPushTimeDistance() : 60) * 60 * 1000L;
        // With nothing saved, last is 0, so a fetch is due right away.
        long last = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_FETCH_TIME, 0L);
        return System.currentTimeMillis() - last >= interval;
    }

    public static void saveFetchTime(Context context, long time) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_FETCH_TIME, time).apply();
    }
}
