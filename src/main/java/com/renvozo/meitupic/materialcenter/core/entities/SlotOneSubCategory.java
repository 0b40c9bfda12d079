/*
 * Insert-position subcategory with a constant build-in location of 1.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

public class SlotOneSubCategory extends InsertPositionSubCategory {
    @Override
    protected int getInsertBuildInLocation() {
        return 1;
    }
}
