/*
 * Holds a loaded CategoryEntityProvider together with its owner; running the task passes that data
 * to the owner's onDataLoaded.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;

final class FilterCenterDataTask implements Runnable {

    private final ActivityFilterMaterialCenter$1 $owner;
    private final CategoryEntityProvider data;

    private FilterCenterDataTask(ActivityFilterMaterialCenter$1 owner, CategoryEntityProvider data) {
        
        this.$owner = owner;
        this.data = data;
    }

    public static Runnable create(ActivityFilterMaterialCenter$1 owner, CategoryEntityProvider data) {
        return new FilterCenterDataTask(owner, data);
    }

    /**
     * Forwards the data captured at creation; the task keeps no other state.
     */
    public void run() {
        $owner.onDataLoaded(data);
    }
}
