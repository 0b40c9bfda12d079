/*
 * Stateless cancel listener that forwards each cancel to IMGMainActivity.onNoopCancel.
 */
package com.renvozo.mtxx.img;

import android.content.DialogInterface;

final class NoopCancelListener implements DialogInterface.OnCancelListener {

    /**
     * With no fields, a single shared instance can be reused for every dialog.
     */
    private static final NoopCancelListener INSTANCE = new NoopCancelListener();

    private NoopCancelListener() {
    }

    public static DialogInterface.OnCancelListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        IMGMainActivity.onNoopCancel(dialog);
    }
}
