/*
 * Dialog click listener kept as one shared, stateless instance. Every click forwards the dialog
 * and button index to ActivityCamera.onConfirmDialogClick, and no camera reference is captured.
 */
package com.renvozo.app.meitucamera;

import android.content.DialogInterface;

final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    private ConfirmDialogClickListener() {
    }

    private static final ConfirmDialogClickListener INSTANCE = new ConfirmDialogClickListener();

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ActivityCamera.onConfirmDialogClick(dialogInterface, i);
    }
}
