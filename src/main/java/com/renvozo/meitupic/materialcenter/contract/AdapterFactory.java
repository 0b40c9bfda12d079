/*
 * Declares three factory methods that build list adapters from sub-category entities. Two return a
 * MaterialAdapter and one returns a SubCategoryAdapter. Each method takes either a list of
 * entities or a single entity, plus a selected position.
 */
package com.renvozo.meitupic.materialcenter.contract;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.download.MaterialAdapter;
import com.renvozo.meitupic.materialcenter.download.SubCategoryAdapter;

import java.util.List;

public interface AdapterFactory {  //SubCategory子类适配器的工厂函数
    MaterialAdapter createSubCategoryListAdapter(List<SubCategoryEntity> subCategoryList, int selectedSubCategoryPosition);

    SubCategoryAdapter createListAdapter(List<SubCategoryEntity> subCategoryList, int parentSelectedPosition);

    MaterialAdapter createSubCategoryAdapter(SubCategoryEntity subCategoryEntity, int selectedMaterialPosition);
}
