/*
 * A Canvas that draws into the given Bitmap and whose isIntrinsicMode always reports true, which
 * drawing code can query.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 绘制到缓存位图（输出原图尺寸）的画布：在其上绘制的内容使用原图坐标系的矩阵
 */
public class CachingCanvas extends Canvas {

    private final boolean intrinsicMode;

    public CachingCanvas(Bitmap bitmap) {
        super(bitmap);
        intrinsicMode = true;
    }

    public boolean isIntrinsicMode() {
        return intrinsicMode;
    }
}
