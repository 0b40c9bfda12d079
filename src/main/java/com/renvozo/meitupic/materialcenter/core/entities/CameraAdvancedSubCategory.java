package com.renvozo.meitupic.materialcenter.core.entities;

/**
 * 相机高级滤镜的子分类
 */
public class CameraAdvancedSubCategory extends InsertPositionSubCategory {
}
