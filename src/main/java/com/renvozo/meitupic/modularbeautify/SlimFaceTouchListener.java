package com.renvozo.meitupic.modularbeautify;

import android.view.MotionEvent;
import android.view.View;

/**
 * One shared, stateless touch listener. It passes each event to the static
 * SlimFaceActivity.onTouch and returns its result, so that method decides whether the view
 * consumes the event.
 */
final class SlimFaceTouchListener implements View.OnTouchListener {
    private static final SlimFaceTouchListener INSTANCE = new SlimFaceTouchListener();

    private SlimFaceTouchListener() {
    }

    public static View.OnTouchListener getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return SlimFaceActivity.onTouch(v, event);
    }
}
