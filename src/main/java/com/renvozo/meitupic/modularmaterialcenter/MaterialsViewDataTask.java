/*
 * Holds a loaded CategoryEntityProvider and a refresh flag and, when run, passes both to
 * ActivityMaterialsView.onDataLoaded.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;

final class MaterialsViewDataTask implements Runnable {

    private final ActivityMaterialsView $owner;
    private final CategoryEntityProvider data;
    /**
     * Passed through unchanged; the task does not act on it itself.
     */
    private final boolean refresh;

    private MaterialsViewDataTask(ActivityMaterialsView owner, CategoryEntityProvider data, boolean refresh) {
        this.$owner = owner;
        this.data = data;
        this.refresh = refresh;
    }

    public static Runnable create(ActivityMaterialsView owner, CategoryEntityProvider data, boolean refresh) {
        return new MaterialsViewDataTask(owner, data, refresh);
    }

    public void run() {
        $owner.onDataLoaded(data, refresh);
    }
}
