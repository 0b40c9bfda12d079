/*
 * Reports whether an Activity reference is non-null, not finishing and not yet destroyed.
 */
package com.mt.common.util;

import android.app.Activity;

public class ActivityStateUtil {

    /**
     * Activity未结束且未销毁
     */
    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
