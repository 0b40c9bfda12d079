/*
 * Lets the back key abort a share in progress while the loading dialog is showing. It cancels that
 * dialog, the image download and any pending share-list request. It also sets the fragment's
 * isDestroyed flag, so the later checks in doShare and in the list callback skip sharing.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    private final ShareDialogFragment dialog;

    private BackKeyListener(ShareDialogFragment dialog) {
        this.dialog = dialog;
    }

    public static DialogInterface.OnKeyListener create(ShareDialogFragment dialog) {
        return new BackKeyListener(dialog);
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && dialog.loadingDialog.isShowing()) {
            try {
                dialog.loadingDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.webShareHelper.cancelDownload();
            if (dialog.shareRequest != null) {
                dialog.shareRequest.cancel();
                dialog.shareRequest = null;
            }
            dialog.isDestroyed = true;
        }
        // Returning false leaves the key unconsumed, so the dialog's normal back handling still
        // runs.
        return false;
    }
}
