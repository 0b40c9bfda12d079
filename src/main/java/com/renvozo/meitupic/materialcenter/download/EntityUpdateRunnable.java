/*
 * Runnable that carries one material entity. Running it calls the controller's static updateEntity
 * with that entity, so the update can be queued and executed later.
 */
package com.renvozo.meitupic.materialcenter.download;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

final class EntityUpdateRunnable implements Runnable {
    private final MaterialEntity entity;

    private EntityUpdateRunnable(MaterialEntity entity) {
        this.entity = entity;
    }

    public static Runnable create(MaterialEntity entity) {
        return new EntityUpdateRunnable(entity);
    }

    @Override
    public void run() {
        MaterialDownloadController.updateEntity(entity);
    }
}
