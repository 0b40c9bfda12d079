/*
 * Runnable that holds one material entity. When run on whatever queue it is posted to, it passes
 * that entity to the controller's static performEntityAction.
 */
package com.renvozo.meitupic.materialcenter.download;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

final class EntityActionRunnable implements Runnable {
    private final MaterialEntity entity;

    private EntityActionRunnable(MaterialEntity entity) {
        this.entity = entity;
    }

    public static Runnable create(MaterialEntity entity) {
        return new EntityActionRunnable(entity);
    }

    @Override
    public void run() {
        MaterialDownloadController.performEntityAction(entity);
    }
}
