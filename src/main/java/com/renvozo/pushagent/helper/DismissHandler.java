/*
 * Stateless dismiss listener that does nothing. `HomePageDialogManager` passes it to the operate
 * dialog for the web-page forced update, where a listener must be given but no action is wanted.
 */
package com.renvozo.pushagent.helper;

import android.content.DialogInterface;

final class DismissHandler implements DialogInterface.OnDismissListener {
    private static final DismissHandler INSTANCE = new DismissHandler();

    private DismissHandler() {}

    public static DialogInterface.OnDismissListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        // no-op
    }
}
