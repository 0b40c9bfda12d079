/*
 * Limits how often something is shown for one value. A per-key count in the "uxkit_period_times"
 * preferences table is tied to the value stored beside it, so a new value starts again from zero.
 * Check isAvailable before showing and call increase after showing.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import com.renvozo.library.util.prefs.SharedPreferencesUtils;

/**
 * 对某个值（如版本号）最多展示若干次，次数存在偏好设置中
 */
public class PeriodTimes {
    private static final String TABLE = "uxkit_period_times";
    private final String key;
    private final String value;
    private final int times;

    public PeriodTimes(String key, String value, int times) {
        this.key = key;
        this.value = value;
        this.times = times;
    }

    private int count() {
        // A missing or different stored value counts as 0. For example, after value goes from "2"
        // to "3", the old count is ignored and the next increase stores 1.
        if (!String.valueOf(value).equals(SharedPreferencesUtils.getString(TABLE, key + "_value", null))) {
            return 0;
        }
        return SharedPreferencesUtils.getInt(TABLE, key + "_count");
    }

    public boolean isAvailable() {
        return count() < times;
    }

    public void increase() {
        int next = count() + 1;
        SharedPreferencesUtils.putString(TABLE, key + "_value", String.valueOf(value));
        SharedPreferencesUtils.putInt(TABLE, key + "_count", next);
    }
}
