/*
 * Checks that an Activity is still usable and runs work on its UI thread only in that case.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.app.Activity;

/**
 * 页面是否仍可用，以及在其界面线程上执行
 */
public class ActivityUtil {

    /**
     * 非空、未结束且未销毁
     */
    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * 页面仍可用时才在界面线程上执行
     */
    public static void runOnUiThread(Activity activity, Runnable runnable) {
        // When the activity is null, finishing or destroyed, the runnable is silently dropped.
        if (isActivityValid(activity)) {
            activity.runOnUiThread(runnable);
        }
    }
}
