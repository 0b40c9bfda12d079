package com.renvozo.meitupic.modularbeautify;

import android.view.MotionEvent;
import android.view.View;

/**
 * One shared, stateless touch listener. It passes each event to the static
 * RemoveBlackEyesActivity.onTouch and returns its result, so that method decides whether the view
 * consumes the event.
 */
final class RemoveBlackEyesTouchListener implements View.OnTouchListener {
    private static final RemoveBlackEyesTouchListener INSTANCE = new RemoveBlackEyesTouchListener();

    private RemoveBlackEyesTouchListener() {
    }

    public static View.OnTouchListener getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return RemoveBlackEyesActivity.onTouch(v, event);
    }
}
