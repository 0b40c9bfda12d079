/*
 * Callback that draws side indicators for a patch inside bound; each boolean marks whether that
 * side gets one.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * 在 Patch 的可调整边上绘制指示
 */
public interface AlterableSidesIndicatorDrawable {
    void drawIndicator(Canvas canvas, Rect bound, boolean left, boolean top, boolean right, boolean bottom);
}
