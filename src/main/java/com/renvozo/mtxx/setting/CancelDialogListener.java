/*
 * Dismisses whichever dialog it is attached to; it backs the cancel button of the logout
 * confirmation.
 */
package com.renvozo.mtxx.setting;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    private CancelDialogListener() {
    }

    /**
     * It holds no state, so one shared instance serves every dialog.
     */
    private static final CancelDialogListener instance = new CancelDialogListener();

    public static DialogInterface.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
