/*
 * Holds an Activity through a weak reference inside a ShareContent; the no-argument constructor
 * leaves that reference null.
 */
package com.renvozo.meitupic.framework.account;

import android.app.Activity;

import com.renvozo.libmtsns.framwork.core.ShareContent;

import java.lang.ref.WeakReference;

public class ActivityHolder extends ShareContent {
    private WeakReference<Activity> activityRef;

    public ActivityHolder(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public ActivityHolder() {}

}
