/*
 * Stateless cancel listener that forwards each dialog cancel to IMGMainActivity.onDialogCancel.
 */
package com.renvozo.mtxx.img;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    /**
     * With no fields, one shared instance can serve every dialog that registers it.
     */
    private static final DialogCancelListener INSTANCE = new DialogCancelListener();

    private DialogCancelListener() {
    }

    public static DialogInterface.OnCancelListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        IMGMainActivity.onDialogCancel(dialog);
    }
}
