/*
 * Resource lookup by name that always returns 0, whatever the arguments.
 */
package com.renvozo.libmtsns.framwork.util;

import android.content.Context;

public class ResourceUtil {
    public static int getResourceId(Context context, String resName) {
        return 0;
    }
}
