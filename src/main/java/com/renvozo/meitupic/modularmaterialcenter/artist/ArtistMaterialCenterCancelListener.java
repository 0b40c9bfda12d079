/*
 * Provides a single stateless cancel listener whose onCancel sends the dialog to
 * ActivityArtistMaterialCenter.handleCancel. Because it holds no fields, any dialog can share the
 * one INSTANCE.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import android.content.DialogInterface;

final class ArtistMaterialCenterCancelListener implements DialogInterface.OnCancelListener {
    private static final ArtistMaterialCenterCancelListener INSTANCE = new ArtistMaterialCenterCancelListener();

    private ArtistMaterialCenterCancelListener() {
    }

    public static DialogInterface.OnCancelListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ActivityArtistMaterialCenter.handleCancel(dialog);
    }
}
