/*
 * Computes the scale that fits a width x height size into a target, and optionally writes where
 * the scaled size lands. outBound may be null when only the scale is needed.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.graphics.Rect;

/**
 * 把一个尺寸放进目标区域：返回缩放比例，并写出放置后的区域
 */
public class WorldMatchUtils {

    /**
     * 等比缩放后居中完整放入 targetWidth x targetHeight
     */
    public static float centeredMatch(int width, int height, int targetWidth, int targetHeight, Rect outBound) {
        // For example, 200x100 into 100x100 gives scale min(0.5, 1) = 0.5 and bound (0,25,100,75).
        float scale = Math.min(targetWidth / (float) width, targetHeight / (float) height);
        int w = Math.round(width * scale);
        int h = Math.round(height * scale);
        if (outBound != null) {
            int left = (targetWidth - w) / 2;
            int top = (targetHeight - h) / 2;
            outBound.set(left, top, left + w, top + h);
        }
        return scale;
    }

    /**
     * 宽度与 targetWidth 一致，高度等比
     */
    public static float matchWidth(int width, int height, int targetWidth, Rect outBound) {
        float scale = targetWidth / (float) width;
        if (outBound != null) {
            // Anchored at the origin; the height follows the ratio and may be larger or smaller
            // than any target height.
            outBound.set(0, 0, targetWidth, Math.round(height * scale));
        }
        return scale;
    }
}
