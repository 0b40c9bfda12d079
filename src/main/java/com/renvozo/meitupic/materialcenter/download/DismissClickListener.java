/*
 * Dialog click listener bound to one controller. Each click is forwarded with the dialog and
 * button index to the controller's static handleDismissClick, with no material entity involved.
 */
package com.renvozo.meitupic.materialcenter.download;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    private final MaterialDownloadController owner;

    private DismissClickListener(MaterialDownloadController owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnClickListener create(MaterialDownloadController owner) {
        return new DismissClickListener(owner);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MaterialDownloadController.handleDismissClick(owner, dialog, which);
    }
}
