/*
 * Chooses a maximum edge length from the quality index and caps it at the image's longer side.
 */
package com.renvozo.mtxx.size;

import com.renvozo.mtxx.config.SizeConstants;

/**
 * 按画质设置计算图片处理/保存的最大边长
 */
public class SizeCalculator {
    private final int width;
    private final int height;
    private final int quality;

    /**
     * @param quality PicQualityEnum 的序号：0 一般，1 普通，2 高清，3 全高清
     * @param path    图片路径
     */
    public SizeCalculator(int width, int height, int quality, String path) {
        this.width = width;
        this.height = height;
        this.quality = quality;
    }

    /**
     * 画质上限与给定宽高中较大者取小
     */
    public int calculate() {
        int limit;
        // Qualities 0, 2 and 3 have their own limits. 1 and every other value, negatives included,
        // fall to sizeOneAndHalf.
        switch (quality) {
            case 0:
                limit = SizeConstants.unitSize;
                break;
            case 2:
                limit = SizeConstants.sizeDouble;
                break;
            case 3:
                // A fixed value, not taken from SizeConstants.
                limit = 3265;
                break;
            case 1:
            default:
                limit = SizeConstants.sizeOneAndHalf;
                break;
        }
        // For example, quality 3 with a 4000x3000 image gives min(3265, 4000) = 3265, and with
        // 1200x800 gives 1200.
        return Math.min(limit, Math.max(width, height));
    }
}
