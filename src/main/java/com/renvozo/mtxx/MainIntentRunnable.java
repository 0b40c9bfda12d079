/*
 * Captures an activity, intent, refresh flag and handler when created, and on run passes them
 * unchanged to MainActivity.access$2100. The call can therefore be posted and run later with the
 * values fixed at creation; instances come only from create.
 */
package com.renvozo.mtxx;

import android.content.Intent;
import android.os.Handler;

final class MainIntentRunnable implements Runnable {

    private final MainActivity activity;

    private final Intent intent;

    private final boolean shouldRefresh;

    private final Handler handler;

    public static Runnable create(
            MainActivity activity, Intent intent, boolean shouldRefresh, Handler handler) {
        return new MainIntentRunnable(activity, intent, shouldRefresh, handler);
    }

    private MainIntentRunnable(MainActivity activity, Intent intent, boolean shouldRefresh, Handler handler) {
        this.activity = activity;
        this.intent = intent;
        this.shouldRefresh = shouldRefresh;
        this.handler = handler;
    }

    @Override
    public void run() {
        MainActivity.access$2100(activity, intent, shouldRefresh, handler);
    }
}
