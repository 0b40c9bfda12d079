/*
 * Holds a message string and, when run, passes it to the static EffectPopupController.showMessage;
 * no controller instance is involved.
 */
package com.renvozo.app.meitucamera;

final class PopupMessageTask implements Runnable {
    private final String message;

    private PopupMessageTask(String message) {
        this.message = message;
    }

    public static Runnable create(String message) {
        return new PopupMessageTask(message);
    }

    @Override
    public void run() {
        EffectPopupController.showMessage(message);
    }
}
