/*
 * Bundles a sort index, a group id and a MaterialEntity into one package-visible holder filled by
 * the constructor.
 */
package com.renvozo.meitupic.materialcenter.core;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

public class MaterialRecord {
    int sortIndex;
    int groupId;
    MaterialEntity material;

    public MaterialRecord(int sortIndex, int groupId, MaterialEntity material) {
        this.sortIndex = sortIndex;
        this.groupId = groupId;
        this.material = material;
    }
}
