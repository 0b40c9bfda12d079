package com.renvozo.meitupic.materialcenter.core.entities;

/**
 * 拼接拼图，世界高度随照片延伸
 */
public class NewPuzzleJointEntity extends PosterEntity {
}
