/*
 * Shared, stateless touch listener whose onTouch returns whatever
 * EffectPopupController.onPanelTouch returns, so that method decides whether the touch event is
 * consumed.
 */
package com.renvozo.app.meitucamera;

import android.view.MotionEvent;
import android.view.View;

final class PanelTouchListener implements View.OnTouchListener {
    private PanelTouchListener() {
    }

    private static final PanelTouchListener INSTANCE = new PanelTouchListener();

    public static View.OnTouchListener getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return EffectPopupController.onPanelTouch(view, motionEvent);
    }
}
