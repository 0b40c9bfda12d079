/*
 * Shared singleton dismiss listener handed to the operate web dialog for popType 1 offers; its
 * callback does nothing when the dialog closes.
 */
package com.renvozo.meitupic.framework.popicon;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {
    private static final DismissListener instance = new DismissListener();

    private DismissListener() {
    }

    public static DialogInterface.OnDismissListener getInstance() {
        return instance;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
