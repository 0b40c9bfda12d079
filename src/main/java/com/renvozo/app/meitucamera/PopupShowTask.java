/*
 * Captures a popup controller, an activity and x and y offsets, then on run passes all four
 * unchanged to EffectPopupController.showPopup. The offsets are fixed at creation, so they are the
 * values the caller had then, not when the task runs.
 */
package com.renvozo.app.meitucamera;

import android.app.Activity;

final class PopupShowTask implements Runnable {
    private final EffectPopupController popup;
    private final Activity activity;
    private final int xOffset;
    private final int yOffset;

    private PopupShowTask(EffectPopupController popup, Activity activity, int xOffset, int yOffset) {
        this.popup = popup;
        this.activity = activity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public static Runnable create(EffectPopupController popup, Activity activity, int xOffset, int yOffset) {
        return new PopupShowTask(popup, activity, xOffset, yOffset);
    }

    @Override
    public void run() {
        EffectPopupController.showPopup(popup, activity, xOffset, yOffset);
    }
}
