/*
 * Static read and write helpers over SharedPreferences for push state. The "PushInfoKeeper" file
 * holds the time of the last ringtone push, which gates how often another may show. The "GeTui"
 * table holds the current device token, the previous token and the last add-token details. The
 * token details are read and written through `SharedPreferencesUtils` rather than directly.
 * `canShowRingtonePush` both checks and records, so every true answer consumes the slot for the
 * next hour.
 */
package com.renvozo.pushagent.getui.mtxx;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.util.prefs.SharedPreferencesUtils;

import java.util.Calendar;

/**
 * 存储、读取推送sharepref value数据
 */
public class PushPrefs {

    private static final String TAG = PushPrefs.class.getSimpleName();

    /** 铃声推送的时间 */
    private static final String PREFERENCES_KEY_RINGTONE_PUSH_TIME = "PREFERENCES_KEY_RINGTONE_PUSH_TIME";

	/* begin:保存最近铃声推送信息 */

    /**
     * 保存铃声推送时间
     */
    public static void saveRingtonePushTime(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences("PushInfoKeeper", Context.MODE_APPEND);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong(PREFERENCES_KEY_RINGTONE_PUSH_TIME, time);
        edit.apply();
    }

    /**
     * 获取最近一次显示铃声推送的时间
     */
    public static long getRingtonePushTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("PushInfoKeeper", Context.MODE_APPEND);
        // A default of 0 means "never shown". The delay is then huge, so the first eligible check
        // passes.
        return sp.getLong(PREFERENCES_KEY_RINGTONE_PUSH_TIME, 0L);
    }

    /**
     * 铃声推送频率：最短时间间隔为1小时，推送时间范围为9:00至24:00
     */
    public static boolean canShowRingtonePush(Context context) {
        // A push is allowed only between 9:00 and 23:59 local time, and only when the last
        // recorded push is more than 3600000 ms (one hour) old. For example, last at 10:00:00 and
        // now 10:59:00 gives a delay of 3540000, so false. Now 11:00:01 gives 3601000, so true. A
        // negative delay, meaning a stored time in the future, also returns true.
        boolean status = false;
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // `HOUR_OF_DAY` 23 covers everything up to midnight. Hours 0 to 8 leave `status` false.
        if (hour >= 9 && hour <= 23) {//[09:00~24:00)内可以推送
            long delay = now - getRingtonePushTime(context);
            status = !(delay >= 0 && delay <= 3600000L);
        }

        // Saving on success makes this call not read-only. A second call within the hour returns
        // false.
        if (status) {
            saveRingtonePushTime(context, now);
        }

        return status;
    }

	/* end:保存最近铃声推送信息 */

    /** 机外推送 Token */
    private static final String PREFERENCES_KEY_DEVICE_TOKEN = "PREFERENCES_KEY_DEVICE_TOKEN";

    /** 机外推送(个推) */
    private static final String TABLE_GE_TUI = "GeTui";
    /** 旧Token */
    private static final String KEY_OLD_TOKEN = "KEY_OLD_TOKEN";
    /** 上次添加TOKEN的详情 */
    private static final String KEY_ADD_TOKEN_INFO = "KEY_ADD_TOKEN_INFO";

	/* begin:机外推送 */

    /**
     * 保存机外推送TOKEN
     */
    public static void saveDeviceToken(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences(TABLE_GE_TUI, Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREFERENCES_KEY_DEVICE_TOKEN, value);
        editor.apply();
    }

    /**
     * 获取机外推送TOKEN
     *
     * @return Token
     */
    public static String getDeviceToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TABLE_GE_TUI, Context.MODE_APPEND);
        // Returns null when no token has been saved.
        return sp.getString(PREFERENCES_KEY_DEVICE_TOKEN, null);
    }

    /**
     * 保存旧Token
     */
    public static void saveOldToken(Context context, String token) {
        SharedPreferences sp = context.getSharedPreferences(TABLE_GE_TUI, Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_OLD_TOKEN, token);
        editor.apply();
    }

    /**
     * 获取旧Token
     *
     * @return 旧Token
     */
    public static String getOldToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TABLE_GE_TUI, Context.MODE_APPEND);
        // Returns null when no old token has been saved.
        return sp.getString(KEY_OLD_TOKEN, null);
    }

    /**
     * 获取Token详情
     *
     * @return Token详情
     */
    public static String getAddTokenInfo() {
        // Returns an empty string when nothing is stored, unlike the token getters, which return
        // null.
        return SharedPreferencesUtils.getString(TABLE_GE_TUI, KEY_ADD_TOKEN_INFO, "");
    }

    /**
     * 保存Token详情
     */
    public static void saveAddTokenInfo(String info) {
        SharedPreferencesUtils.putString(TABLE_GE_TUI, KEY_ADD_TOKEN_INFO, info);
    }

	/* end:机外推送 */
}
