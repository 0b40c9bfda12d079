/*
 * Runnable that calls its owner's refresh each time it runs. It captures only the owner, so the
 * same instance can be run repeatedly.
 */
package com.renvozo.meitupic.modularmaterialcenter;

final class FilterCenterRefreshTask implements Runnable {

    private final ActivityFilterMaterialCenter$1 $owner;

    private FilterCenterRefreshTask(ActivityFilterMaterialCenter$1 owner) {
        
        this.$owner = owner;
    }

    public static Runnable create(ActivityFilterMaterialCenter$1 owner) {
        return new FilterCenterRefreshTask(owner);
    }

    public void run() {
        $owner.refresh();
    }
}
