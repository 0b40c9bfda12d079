package com.renvozo.meitupic.modularbeautify;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stateless singleton. Each touch goes to ZoomEyesActivity.onTouch, whose result decides
 * whether the event is consumed.
 */
final class EyesTouchListener implements View.OnTouchListener {

    private static final EyesTouchListener INSTANCE = new EyesTouchListener();

    public static View.OnTouchListener getInstance() {
        return INSTANCE;
    }

    private EyesTouchListener() {
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        return ZoomEyesActivity.onTouch(v, event);
    }
}
