/*
 * A single shared cancel listener with an empty onCancel; ShowLoadingTask installs it on the
 * loading dialog, so cancelling that dialog triggers nothing more here.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import android.content.DialogInterface;

final class EmptyCancelListener implements DialogInterface.OnCancelListener {
    private static final EmptyCancelListener INSTANCE = new EmptyCancelListener();

    private EmptyCancelListener() {}

    public static DialogInterface.OnCancelListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCancel(DialogInterface dialog) {}
}
