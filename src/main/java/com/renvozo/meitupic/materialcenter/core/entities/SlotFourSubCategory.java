/*
 * Insert-position subcategory that reports a build-in location of 4.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

public class SlotFourSubCategory extends InsertPositionSubCategory {
    @Override
    protected int getInsertBuildInLocation() {
        return 4;
    }
}
