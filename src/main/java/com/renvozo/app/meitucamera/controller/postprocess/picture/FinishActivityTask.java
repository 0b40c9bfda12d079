/*
 * Runnable that finishes the Activity given at creation, so the finish can be posted or deferred
 * instead of being called at once.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import android.app.Activity;

/**
 * 结束指定 Activity 的任务
 */
final class FinishActivityTask implements Runnable {
    private final Activity activity;

    private FinishActivityTask(final Activity activity) {
        this.activity = activity;
    }

    public static Runnable create(final Activity activity) {
        return new FinishActivityTask(activity);
    }

    @Override
    public void run() {
        activity.finish();
    }
}
