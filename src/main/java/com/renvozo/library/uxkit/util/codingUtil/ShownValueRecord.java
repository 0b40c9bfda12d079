/*
 * Remembers, per key, the last value marked as shown, in the "uxkit_shown_values" preferences
 * table. shouldShow stays true until markShown stores the current value, and becomes true again
 * when the value changes.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import com.renvozo.library.util.prefs.SharedPreferencesUtils;

/**
 * 记录某个值（如版本号）是否已展示过
 */
public class ShownValueRecord {
    private static final String TABLE = "uxkit_shown_values";
    private final String key;
    private final String value;

    public ShownValueRecord(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public boolean shouldShow() {
        // Both sides go through String.valueOf, so a null value is compared and stored as the text
        // "null".
        return !String.valueOf(value).equals(SharedPreferencesUtils.getString(TABLE, key, null));
    }

    public void markShown() {
        SharedPreferencesUtils.putString(TABLE, key, String.valueOf(value));
    }
}
