/*
 * Binds one ActivityArtistMain to a dialog key listener and forwards each key event, with the
 * dialog, to the static handleKeyEvent. The handler's return value tells the dialog whether the
 * key was consumed.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ArtistMainKeyListener implements DialogInterface.OnKeyListener {
    private final ActivityArtistMain activity;

    private ArtistMainKeyListener(ActivityArtistMain activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnKeyListener create(ActivityArtistMain activity) {
        return new ArtistMainKeyListener(activity);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return ActivityArtistMain.handleKeyEvent(activity, dialog, keyCode, event);
    }
}
