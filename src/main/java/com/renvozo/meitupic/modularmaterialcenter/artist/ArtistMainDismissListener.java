/*
 * Shared click listener, reached through getInstance(), that only dismisses the dialog it is
 * attached to; the artist page uses it for its non-Wi-Fi prompt's cancel button.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import android.content.DialogInterface;

/**
 * 取消时关闭对话框
 */
final class ArtistMainDismissListener implements DialogInterface.OnClickListener {
    private static final ArtistMainDismissListener instance = new ArtistMainDismissListener();

    private ArtistMainDismissListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
