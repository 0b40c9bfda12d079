package com.renvozo.meitupic.modularbeautify;

import android.view.MotionEvent;
import android.view.View;

/**
 * One shared, stateless touch listener. It passes every event to the static
 * QuDouQuBanActivity.onTouch and returns that result, so the activity decides whether the event is
 * consumed.
 */
final class QuDouQuBanTouchListener implements View.OnTouchListener {
    private static final QuDouQuBanTouchListener INSTANCE = new QuDouQuBanTouchListener();

    private QuDouQuBanTouchListener() {
    }

    public static View.OnTouchListener getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return QuDouQuBanActivity.onTouch(v, event);
    }
}
