/*
 * Sizes the build-in location by the current offline count, and initializes extra fields on each
 * material after the inherited reprocessing.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

public class OfflineCountSubCategory extends InsertPositionSubCategory {
    @Override
    public void reprocessMaterialData(int filterFlag) {
        super.reprocessMaterialData(filterFlag);
        for (MaterialEntity materialEntity : getMaterials()) {
            if (materialEntity != null) {
                materialEntity.initExtraFieldsIfNeed();
            }
        }
    }

    @Override
    protected int getInsertBuildInLocation() {
        // Counted at call time: two offline and three online entries give 2, and null entries are
        // skipped.
        int insertBuildInLocation = 0;
        for (MaterialEntity materialEntity : getMaterials()) {
            if (materialEntity != null && !materialEntity.isOnline()) {
                ++insertBuildInLocation;
            }
        }
        return insertBuildInLocation;
    }
}
