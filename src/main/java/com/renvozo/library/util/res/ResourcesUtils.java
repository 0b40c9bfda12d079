/*
 * Reads strings and dimensions through the application's resources, so results follow the
 * application's configuration rather than any Activity's.
 */
package com.renvozo.library.util.res;

import android.content.res.Resources;

import com.renvozo.library.application.BaseApplication;

/**
 * 以应用 Context 读取资源.
 */
public class ResourcesUtils {

    public static Resources getResources() {
        return BaseApplication.getApplication().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static float getDimension(int resId) {
        // Returns the value in pixels for the current density.
        return getResources().getDimension(resId);
    }
}
