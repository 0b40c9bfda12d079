/*
 * Works out where a srcWidth x srcHeight image lands inside a dstWidth x dstHeight area, in
 * coordinates local to that area. Crop mode covers the whole area and can give negative offsets.
 * Inside mode fits the whole image with margins. fitSquare reuses inside mode within the centred
 * square.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.graphics.Rect;

/**
 * 图片在区域内的摆放计算，结果为区域内的局部坐标
 */
public class ScaleTypeUtil {

    /**
     * 等比缩放铺满区域（裁去多余部分）
     *
     * @param visible 写出：区域在缩放后图片中的可见部分（以缩放后图片左上角为原点）
     * @param full    写出：缩放后整张图片在区域中的位置
     * @return 缩放比例
     */
    public static float fitCenterCrop(int srcWidth, int srcHeight, int dstWidth, int dstHeight, Rect visible, Rect full) {
        // Taking the larger ratio makes both sides cover the area. For example, 400x200 into
        // 100x100 gives max(0.25, 0.5) = 0.5, a 200x100 image and full (-50,0,150,100).
        float scale = Math.max(dstWidth / (float) srcWidth, dstHeight / (float) srcHeight);
        int w = Math.round(srcWidth * scale);
        int h = Math.round(srcHeight * scale);
        int left = (dstWidth - w) / 2;
        int top = (dstHeight - h) / 2;
        full.set(left, top, left + w, top + h);
        // Negating the offsets moves the area into the scaled image's coordinates; in the example
        // above, visible becomes (50,0,150,100).
        visible.set(-left, -top, -left + dstWidth, -top + dstHeight);
        return scale;
    }

    /**
     * 等比缩放后居中完整放入区域
     */
    public static void fitCenterInside(int srcWidth, int srcHeight, int dstWidth, int dstHeight, Rect out) {
        float scale = Math.min(dstWidth / (float) srcWidth, dstHeight / (float) srcHeight);
        int w = Math.round(srcWidth * scale);
        int h = Math.round(srcHeight * scale);
        int left = (dstWidth - w) / 2;
        int top = (dstHeight - h) / 2;
        out.set(left, top, left + w, top + h);
    }

    /**
     * 先取区域中居中的最大正方形，再把图片等比完整放入其中
     */
    public static void fitSquare(int srcWidth, int srcHeight, int dstWidth, int dstHeight, Rect out) {
        int side = Math.min(dstWidth, dstHeight);
        fitCenterInside(srcWidth, srcHeight, side, side, out);
        // Moves the result from the square's origin into the full area; a 300x200 area gives side
        // 200 and an offset of (50,0).
        out.offset((dstWidth - side) / 2, (dstHeight - side) / 2);
    }
}
