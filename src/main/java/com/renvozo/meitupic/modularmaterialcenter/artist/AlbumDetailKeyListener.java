/*
 * Adapts a dialog key callback to ActivityArtistAlbumDetail. It holds one detail instance and
 * passes it, with the dialog, key code and event, to a static handler.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class AlbumDetailKeyListener implements DialogInterface.OnKeyListener {
    private final ActivityArtistAlbumDetail detail;

    private AlbumDetailKeyListener(ActivityArtistAlbumDetail detail) {
        this.detail = detail;
    }

    public static DialogInterface.OnKeyListener create(ActivityArtistAlbumDetail detail) {
        return new AlbumDetailKeyListener(detail);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The handler's boolean is returned as is, so it decides whether the dialog consumes the
        // key.
        return ActivityArtistAlbumDetail.handleKeyEvent(detail, dialog, keyCode, event);
    }
}
