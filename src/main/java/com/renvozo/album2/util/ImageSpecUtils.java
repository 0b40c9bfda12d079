/*
 * Checks a picked image by its decoded size: whether it is readable, large enough, and within the
 * supported side ratio.
 */
package com.renvozo.album2.util;

import com.renvozo.library.util.bitmap.BitmapUtils;

/**
 * 相册选图的图片规格检查: 能否读出、尺寸是否够大、宽高比是否支持.
 */
public class ImageSpecUtils {

    /**
     * 长边与短边之比的上限
     */
    private static final float MAX_RATIO = 10f;

    public static boolean isImageReadable(String path) {
        return BitmapUtils.getImageSize(path) != null;
    }

    public static boolean isSizeEnough(String path, int minWidth, int minHeight) {
        int[] size = BitmapUtils.getImageSize(path);
        return size != null && size[0] >= minWidth && size[1] >= minHeight;
    }

    /**
     * 读不出的图片也不支持
     */
    public static boolean isRatioSupported(String path) {
        int[] size = BitmapUtils.getImageSize(path);
        // Example: 1000×100 passes, since 1000 ≤ 10 × 100, while 1001×100 fails; an image with a
        // zero side fails.
        return size != null && Math.max(size[0], size[1]) <= MAX_RATIO * Math.min(size[0], size[1]);
    }
}
