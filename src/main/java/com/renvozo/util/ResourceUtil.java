/*
 * Looks up a resource id by type and name within the app's own package.
 */
package com.renvozo.util;

import android.content.Context;

import com.renvozo.library.application.BaseApplication;

public class ResourceUtil {

    public static int getStringResId(String name) {
        return getResourceId(BaseApplication.getApplication(), "string", name);
    }

    public static int getResourceId(Context context, String type, String name) {
        String packageName = context.getPackageName();
        // getIdentifier returns 0 when no resource matches.
        return context.getResources().getIdentifier(name, type, packageName);
    }
}
