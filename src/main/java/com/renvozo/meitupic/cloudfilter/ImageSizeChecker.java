/*
 * Accepts any size when maxAspectRatio is 0, else requires longest over shortest side below it.
 */
package com.renvozo.meitupic.cloudfilter;

public class ImageSizeChecker {

    public static boolean isRatioAcceptable(int width, int height) {
        return FilterState.CurrentFilter.maxAspectRatio == 0 ||
                Math.max(width, height) / (float) Math.min(width, height) < FilterState.CurrentFilter.maxAspectRatio;
    }
}
