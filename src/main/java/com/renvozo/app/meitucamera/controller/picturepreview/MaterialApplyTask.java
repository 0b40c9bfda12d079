/*
 * Captures a controller, an enabled flag and a material entity when it is created, and passes them
 * to PicturePreviewController.applyMaterialInternal when run. This lets the apply step be queued
 * as a Runnable.
 */
package com.renvozo.app.meitucamera.controller.picturepreview;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

final class MaterialApplyTask implements Runnable {

    private final PicturePreviewController controller;
    /**
     * The flag is fixed at creation time, so a queued task applies the value the caller had when
     * it posted it.
     */
    private final boolean enabled;
    private final MaterialEntity entity;

    public static Runnable create(final PicturePreviewController controller, final boolean enabled, final MaterialEntity entity) {
        return new MaterialApplyTask(controller,enabled,entity);
    }

    private MaterialApplyTask(final PicturePreviewController controller, final boolean enabled, final MaterialEntity entity) {
        this.controller = controller;
        this.enabled = enabled;
        this.entity = entity;
    }

    @Override
    public void run(){
        controller.applyMaterialInternal(enabled, entity);
    }

}
