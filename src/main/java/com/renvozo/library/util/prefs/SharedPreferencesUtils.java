/*
 * Reads and writes typed values in private SharedPreferences files named by the table argument,
 * always through the application context. Writes use apply(), which updates the in-memory values
 * at once and writes to disk in the background, so a read right after a put in the same process
 * sees the new value.
 */
package com.renvozo.library.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.application.BaseApplication;

/**
 * 按表名(SharedPreferences 文件名)读写应用配置.
 */
public class SharedPreferencesUtils {

    public static SharedPreferences getSharedPreferences(String table) {
        // Fails with a NullPointerException if getApplication returns null, so these helpers are
        // usable only once it returns the application.
        return BaseApplication.getApplication().getSharedPreferences(table, Context.MODE_PRIVATE);
    }

    public static String getString(String table, String key, String defValue) {
        return getSharedPreferences(table).getString(key, defValue);
    }

    public static void putString(String table, String key, String value) {
        getSharedPreferences(table).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String table, String key, boolean defValue) {
        return getSharedPreferences(table).getBoolean(key, defValue);
    }

    public static void putBoolean(String table, String key, boolean value) {
        getSharedPreferences(table).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String table, String key) {
        // Unlike the other getters, the default here is fixed at 0, so a missing key and a stored
        // 0 look the same.
        return getSharedPreferences(table).getInt(key, 0);
    }

    public static void putInt(String table, String key, int value) {
        getSharedPreferences(table).edit().putInt(key, value).apply();
    }

    public static long getLong(String table, String key, long defValue) {
        return getSharedPreferences(table).getLong(key, defValue);
    }

    public static void putLong(String table, String key, long value) {
        getSharedPreferences(table).edit().putLong(key, value).apply();
    }

    public static float getFloat(String table, String key, float defValue) {
        return getSharedPreferences(table).getFloat(key, defValue);
    }

    public static void putFloat(String table, String key, float value) {
        getSharedPreferences(table).edit().putFloat(key, value).apply();
    }
}
