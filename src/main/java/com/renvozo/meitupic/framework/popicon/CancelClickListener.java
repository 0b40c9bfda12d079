/*
 * Shared, stateless click listener that cancels whatever dialog it is attached to; the non-urgent
 * update dialog uses it for its negative button.
 */
package com.renvozo.meitupic.framework.popicon;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    private static final CancelClickListener instance = new CancelClickListener();

    private CancelClickListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Uses cancel() rather than dismiss(), so the dialog's OnCancelListener (the analytics
        // CancelListener) also runs.
        dialog.cancel();
    }
}
