package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

/**
 * 马赛克笔素材
 */
public class MosaicPen extends MaterialEntity {
}
