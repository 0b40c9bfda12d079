/*
 * Dialog click listener that holds a controller and one material entity. Each click is forwarded,
 * with the dialog and button index, to the controller's static handleConfirmClick.
 */
package com.renvozo.meitupic.materialcenter.download;

import android.content.DialogInterface;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final MaterialDownloadController owner;
    private final MaterialEntity entity;

    private ConfirmClickListener(MaterialDownloadController owner, MaterialEntity entity) {
        this.owner = owner;
        this.entity = entity;
    }

    /**
     * The constructor is private, so instances are made only here, each bound to one owner and
     * entity pair.
     */
    public static DialogInterface.OnClickListener create(MaterialDownloadController owner, MaterialEntity entity) {
        return new ConfirmClickListener(owner, entity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MaterialDownloadController.handleConfirmClick(owner, entity, dialog, which);
    }
}
