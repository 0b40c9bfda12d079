package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

/**
 * 空的分类
 *
 */
public class EmptySubCategory extends SubCategoryEntity {
}
