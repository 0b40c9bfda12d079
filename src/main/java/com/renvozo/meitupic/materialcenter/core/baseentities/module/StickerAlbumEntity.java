/*
 * Sticker album whose fill step forces the sticker category id, takes the user id from an attached
 * user entity if one is present, runs the superclass fill, and then fills its own download status.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.module;

import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.StickerSubCategory;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class StickerAlbumEntity extends StickerSubCategory {

    @Override
    public void onFillData() {
        setCategoryId(Category.STICKER.getCategoryId());
        if (getUserEntity() != null) {
            setUserID(getUserEntity().getId());
        }
        super.onFillData();
        // The status helper takes a list, so the album wraps itself in a one-element list to reuse
        // it.
        List<SubCategoryEntity> subCategoryEntities = new ArrayList<SubCategoryEntity>();
        subCategoryEntities.add(this);
        MaterialCenterHelper.fillSubCategoryStatus(subCategoryEntities);
    }
}
