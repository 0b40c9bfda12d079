/*
 * Shares one stateless cancel listener that passes every cancelled dialog to
 * ActivityArtistMain.handleCancel. Since it holds no fields, the single INSTANCE can serve any
 * number of dialogs.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import android.content.DialogInterface;

final class ArtistMainCancelListener implements DialogInterface.OnCancelListener {
    private static final ArtistMainCancelListener INSTANCE = new ArtistMainCancelListener();

    private ArtistMainCancelListener() {
    }

    public static DialogInterface.OnCancelListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ActivityArtistMain.handleCancel(dialog);
    }
}
