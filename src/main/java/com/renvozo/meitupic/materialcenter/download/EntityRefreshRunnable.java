/*
 * Runnable that pairs a fragment with one material entity so the refresh can be deferred, for
 * example by posting it. Running it hands both to the fragment's static refreshEntity.
 */
package com.renvozo.meitupic.materialcenter.download;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

final class EntityRefreshRunnable implements Runnable {
    private final MaterialBaseFragment owner;
    private final MaterialEntity entity;

    private EntityRefreshRunnable(MaterialBaseFragment owner, MaterialEntity entity) {
        this.owner = owner;
        this.entity = entity;
    }

    public static Runnable create(MaterialBaseFragment owner, MaterialEntity entity) {
        return new EntityRefreshRunnable(owner, entity);
    }

    @Override
    public void run() {
        MaterialBaseFragment.refreshEntity(owner, entity);
    }
}
