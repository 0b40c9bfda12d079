/*
 * One shared, stateless OnCancelListener whose onCancel does nothing; ActivityArtistAlbumDetail
 * sets it on its loading dialog, so no per-dialog listener object is needed.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {
    private static final CancelDismissListener instance = new CancelDismissListener();

    private CancelDismissListener() {
    }

    public static DialogInterface.OnCancelListener getInstance() {
        return instance;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling needs no extra handling.
    }
}
