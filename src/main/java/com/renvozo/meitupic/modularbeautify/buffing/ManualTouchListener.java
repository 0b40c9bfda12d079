/*
 * Touch handler for the compare button: a press shows the editor's reset preview and marks the
 * button pressed, and a release or cancel restores the last step and unpresses it, so holding the
 * button shows the image without edits.
 */
package com.renvozo.meitupic.modularbeautify.buffing;

import android.view.MotionEvent;
import android.view.View;

final class ManualTouchListener implements View.OnTouchListener {

    private final ActivityBuffing activity;

    private ManualTouchListener(ActivityBuffing activity) {
        this.activity = activity;
    }

    public static View.OnTouchListener create(ActivityBuffing activity) {
        return new ManualTouchListener(activity);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.performClick();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                activity.bufferingController.resetPreview();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                activity.bufferingController.restoreLastStep();
                break;
        }
        // Returns true to consume the gesture, so the UP or CANCEL that ends the preview reaches
        // this listener after DOWN.
        return true;
    }
}
