/*
 * Insert-position subcategory whose build-in location is fixed at 0.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

public class SlotZeroSubCategory extends InsertPositionSubCategory {
    @Override
    protected int getInsertBuildInLocation() {
        return 0;
    }
}
