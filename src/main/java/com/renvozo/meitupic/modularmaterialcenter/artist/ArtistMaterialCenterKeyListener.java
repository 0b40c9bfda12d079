/*
 * Ties one ActivityArtistMaterialCenter instance to a dialog key listener. Every onKey call goes,
 * with the dialog, key code and event, to the static handleKeyEvent, whose result decides whether
 * the dialog treats the key as consumed.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ArtistMaterialCenterKeyListener implements DialogInterface.OnKeyListener {
    private final ActivityArtistMaterialCenter center;

    private ArtistMaterialCenterKeyListener(ActivityArtistMaterialCenter center) {
        this.center = center;
    }

    public static DialogInterface.OnKeyListener create(ActivityArtistMaterialCenter center) {
        return new ArtistMaterialCenterKeyListener(center);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return ActivityArtistMaterialCenter.handleKeyEvent(center, dialog, keyCode, event);
    }
}
