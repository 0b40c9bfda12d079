/*
 * Insert-position subcategory with a build-in location of 1; TAG holds its simple class name.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

public class NamedSubCategory extends InsertPositionSubCategory {

    public static final String TAG = NamedSubCategory.class.getSimpleName();

    @Override
    protected int getInsertBuildInLocation() {
        return 1;
    }
}
