/*
 * Delivers messages to the subclass only while the referenced activity is still alive, so a
 * pending message neither keeps the activity reachable nor runs against one that is finishing or
 * destroyed.
 */
package com.renvozo.library.uxkit.util.handler;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler holding weak reference to Activity object
 */

public abstract class WeakActivityHandler<T extends Activity> extends Handler{

    private WeakReference<T> activityRef;

    public WeakActivityHandler(T activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        T activity = activityRef.get();
        // Messages are dropped silently once the activity is collected or finishing; isDestroyed
        // exists only from API 17, so older devices check finishing alone.
        if (activity != null && !activity.isFinishing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    return;
                }
            }
            onActivityMessage(activity, msg);
        }
    }

    protected abstract void onActivityMessage(T activity, Message msg);
}
