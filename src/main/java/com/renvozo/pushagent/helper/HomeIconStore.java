/*
 * Keeps entry icon URLs in the home_icon SharedPreferences file, keyed by the icon type as a
 * decimal string. updateIcons replaces the whole file in one edit, getIcon reads a single type,
 * and clearIcons empties the file.
 */
package com.renvozo.pushagent.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.pushagent.bean.HomeIcon;

import java.util.List;

/**
 * 服务器下发的入口图标，按类型保存图标地址
 */
public class HomeIconStore {
    private static final String PREFS = "home_icon";

    private static SharedPreferences prefs() {
        return BaseApplication.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 下发的图标替换原有的全部图标，null 时保持不变
     */
    public static void updateIcons(List<HomeIcon> icons) {
        if (icons == null) {
            return;
        }
        // The clear is applied before the puts in the same editor, so an empty list removes every
        // icon.
        SharedPreferences.Editor editor = prefs().edit().clear();
        for (HomeIcon icon : icons) {
            // Null elements are skipped. When a type appears twice, the later icon overwrites the
            // earlier one.
            if (icon != null) {
                editor.putString(String.valueOf(icon.type), icon.iconUrl);
            }
        }
        // apply updates memory at once and writes to disk later, so getIcon sees the new values
        // immediately.
        editor.apply();
    }

    /**
     * 该类型的图标地址，没有时为 null
     */
    public static String getIcon(int type) {
        return prefs().getString(String.valueOf(type), null);
    }

    public static void clearIcons() {
        prefs().edit().clear().apply();
    }
}
