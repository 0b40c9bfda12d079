/*
 * When the popup window is dismissed, calls EffectPopupController.onPopupDismissed with the
 * controller captured at creation; each create call binds a new listener to one controller.
 */
package com.renvozo.app.meitucamera;

import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
    private final EffectPopupController popup;

    private PopupDismissListener(EffectPopupController popup) {
        this.popup = popup;
    }

    public static PopupWindow.OnDismissListener create(EffectPopupController popup) {
        return new PopupDismissListener(popup);
    }

    @Override
    public void onDismiss() {
        EffectPopupController.onPopupDismissed(popup);
    }
}
