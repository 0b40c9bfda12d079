/*
 * Adapts View.OnTouchListener to the activity: every touch event on the view it is attached to
 * goes, with that view and MotionEvent, to ActivityEnhanceGL.access$3800, whose boolean is
 * returned unchanged as the consumed flag.
 */
package com.renvozo.meitupic.modularembellish;

import android.view.MotionEvent;
import android.view.View;

final class EnhanceTouchListener implements View.OnTouchListener {

    private final ActivityEnhanceGL activity;

    private EnhanceTouchListener(ActivityEnhanceGL activity) {
        this.activity = activity;
    }

    public static View.OnTouchListener create(ActivityEnhanceGL activity) {
        return new EnhanceTouchListener(activity);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motion) {
        return ActivityEnhanceGL.access$3800(activity, view, motion);
    }

}
