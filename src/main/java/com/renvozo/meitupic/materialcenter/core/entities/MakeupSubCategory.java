/*
 * After the inherited reprocessing, puts one inline makeup entry carrying the subcategory's
 * preview URL at the head of the list, but only when filterFlag was 64 and the list is not empty.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

public class MakeupSubCategory extends InsertPositionSubCategory {

    @Override
    protected boolean shouldReprocessMaterialsAccordingToMaterialType() {
        return false;
    }

    @Override
    protected int getInsertBuildInLocation() {
        return 3;
    }

    private MakeupEntity makeupEntity;

    @Override
    public void reprocessMaterialData(int filterFlag) {
        super.reprocessMaterialData(filterFlag);
        filterFlag = filterFlag == 64 ? 0 : 1;

        //在列表首位插入类型为3的妆容项
        if (filterFlag == 0 && getMaterials().size() > 0) {
            // The entry is created once and reused, so later changes to getPreviewUrl() are not
            // picked up.
            if (makeupEntity == null) {
                makeupEntity = new MakeupEntity();
                makeupEntity.setPreviewUrl(getPreviewUrl());
                makeupEntity.setMaterialType(MaterialEntity.TYPE_INLINE);
            }
            getMaterials().add(0, makeupEntity);
        }
    }
}
