/*
 * Gson-mapped user extended with Sina and Taobao link URLs and a list of categories. Once parsed,
 * onFillData fills each category and stamps the user's id onto every sub-category in each
 * category's full list.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.module;

import com.google.gson.annotations.SerializedName;
import com.renvozo.meitupic.materialcenter.core.DataRequest;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.UserEntity;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class UserLinksEntity extends UserEntity implements DataRequest.OnFillDataListener {

    @SerializedName("sina_url")
    private String sinaUrl;
    @SerializedName("taobao_url")
    private String taobaoUrl;
    @SerializedName("categories")
    private List<CategoryEntity> categories;

    public List<CategoryEntity> getCategories() {
        return categories;
    }

    public String getSinaUrl() {
        return sinaUrl;
    }

    public String getTaobaoUrl() {
        return taobaoUrl;
    }

    @Override
    public void onFillData() {
        // A response without categories leaves the list null, so nothing is filled.
        if (categories != null) {
            for (CategoryEntity category : categories) {
                category.onFillData();
                for (SubCategoryEntity subCategory : category.getAllCategoryMaterials()) {
                    // The id is set after the category's own fill step, so each sub-category holds
                    // this user's id afterwards.
                    subCategory.setUserID(getId());
                }
            }
        }
    }
}
