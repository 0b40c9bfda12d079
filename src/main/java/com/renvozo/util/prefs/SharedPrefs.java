/*
 * Static helpers that read and write SharedPreferences, either on a given instance or on a private
 * file looked up by name through a Context. Context overloads without a file name use the file
 * named setting, and most of them delegate to the instance overloads, so the defaults match. Those
 * defaults are -1 for missing longs and ints, null for strings, and false for booleans unless a
 * default is passed. Every write opens a new editor and calls apply, which updates memory at once
 * and writes to disk in the background.
 */
package com.renvozo.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 各种SharedPreferences get put方法.
 */
public class SharedPrefs {

    private static String defaultName = "setting";

    public static SharedPreferences getDefaultPrefs(Context context) {
        return getPrefs(context, defaultName);
    }

    public static SharedPreferences getPrefs(Context context, String name) {
        // MODE_PRIVATE keeps the file readable only by the calling app.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // long
    public static void putLong(SharedPreferences prefs, String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public static long getLong(SharedPreferences prefs, String key) {
        // A stored -1 and a missing key both return -1, so callers cannot tell them apart from the
        // result alone.
        return prefs.getLong(key, -1);
    }

    // int
    public static int getInt(SharedPreferences prefs, String key) {
        return prefs.getInt(key, -1);
    }

    public static int getInt(SharedPreferences prefs, String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    // string
    public static void putString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String prefName, String key, int value) {
        // Writes to the named file, whereas the three-argument putInt below writes to setting.
        getPrefs(context, prefName).edit().putInt(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        getDefaultPrefs(context).edit().putInt(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getDefaultPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(SharedPreferences prefs, String key) {
        return prefs.getString(key, null);
    }

    // boolean
    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(SharedPreferences prefs, String key) {
        return prefs.getBoolean(key, false);
    }

    public static boolean getBoolean(SharedPreferences prefs, String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static boolean getBoolean(Context context, String key) {
        // Passes false as the default, matching the instance getBoolean overload.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) { // boolean
        return getDefaultPrefs(context).getBoolean(key, defValue);
    }

    // long
    public static void putLong(Context context, String key, long value) {
        putLong(getDefaultPrefs(context), key, value);
    }

    public static long getLong(Context context, String key) {
        return getLong(getDefaultPrefs(context), key);
    }

    // int
    public static int getInt(Context context, String key) {
        return getInt(getDefaultPrefs(context), key);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getInt(getDefaultPrefs(context), key, defaultValue);
    }

    // string
    public static void putString(Context context, String key, String value) {
        putString(getDefaultPrefs(context), key, value);
    }

    public static void putString(Context context, String prefName, String key, String value) {
        putString(getPrefs(context, prefName), key, value);
    }

    public static String getString(Context context, String key) {
        return getString(getDefaultPrefs(context), key);
    }

    /**
     * Reads from the named file rather than setting, and returns defValue when the key is absent.
     */
    public static String getString(Context context, String prefName, String key, String defValue) {
        return getString(getPrefs(context, prefName), key, defValue);
    }

    private static String getString(SharedPreferences prefs, String key, String defValue) {
        return prefs.getString(key, defValue);
    }
}
