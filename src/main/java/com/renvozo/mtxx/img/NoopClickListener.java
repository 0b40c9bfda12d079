/*
 * Stateless dialog click listener that forwards the dialog and the button index to
 * IMGMainActivity.onNoopClick.
 */
package com.renvozo.mtxx.img;

import android.content.DialogInterface;

final class NoopClickListener implements DialogInterface.OnClickListener {

    /**
     * There is no per-dialog state, so one shared instance is enough.
     */
    private static final NoopClickListener INSTANCE = new NoopClickListener();

    private NoopClickListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        IMGMainActivity.onNoopClick(dialog, which);
    }
}
