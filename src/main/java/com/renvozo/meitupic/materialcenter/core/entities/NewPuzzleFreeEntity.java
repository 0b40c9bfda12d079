package com.renvozo.meitupic.materialcenter.core.entities;

/**
 * 自由拼图，照片可以在世界中自由移动
 */
public class NewPuzzleFreeEntity extends PosterEntity {
}
