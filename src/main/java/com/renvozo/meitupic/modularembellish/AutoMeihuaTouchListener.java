/*
 * Adapts View.OnTouchListener to the activity: every touch event on the view it is attached to
 * goes, with that view and MotionEvent, to AutoMeihuaActivity.access$5400, whose boolean is
 * returned unchanged as the consumed flag.
 */
package com.renvozo.meitupic.modularembellish;

import android.view.MotionEvent;
import android.view.View;

final class AutoMeihuaTouchListener implements View.OnTouchListener {

    private final AutoMeihuaActivity activity;

    private AutoMeihuaTouchListener(AutoMeihuaActivity activity) {
        this.activity = activity;
    }

    public static View.OnTouchListener create(AutoMeihuaActivity activity) {
        return new AutoMeihuaTouchListener(activity);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motion) {
        return AutoMeihuaActivity.access$5400(activity, view, motion);
    }
    
}
