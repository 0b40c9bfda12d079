/*
 * An extra touch listener attached to the editor's GL listener. It feeds each event to the
 * long-press detector, and on lift or cancel in auto mode it unpresses the compare button and
 * restores the editor's last step, ending the before view that a long press started.
 */
package com.renvozo.meitupic.modularbeautify.buffing;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.meitupic.modularbeautify.OperateMode;

final class GestureTouchListener implements View.OnTouchListener {

    private final ActivityBuffing activity;
    private final GestureDetector gestureDetector;

    private GestureTouchListener(ActivityBuffing activity, GestureDetector gestureDetector) {
        this.activity = activity;
        this.gestureDetector = gestureDetector;
    }

    public static View.OnTouchListener create(ActivityBuffing activity, GestureDetector gestureDetector) {
        return new GestureTouchListener(activity, gestureDetector);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.performClick();
        gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (activity.operateMode == OperateMode.AUTO) {
                if (activity.contrastView != null) {
                    activity.contrastView.setPressed(false);
                }
                activity.bufferingController.restoreLastStep();
            }
        }
        // Returns false so the event is not consumed here and normal GL touch handling continues.
        return false;
    }
}
