package com.renvozo.meitupic.materialcenter.core.entities;

/**
 * 海报拼图
 */
public class NewPuzzlePosterEntity extends PosterEntity {
}
