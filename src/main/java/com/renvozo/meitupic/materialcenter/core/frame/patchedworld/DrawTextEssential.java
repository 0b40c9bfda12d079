/*
 * Holds a laid-out text patch: its split lines, line height and ascent, plus a base paint and one
 * reusable copy scaled from it on demand.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字 Patch 排版的结果：分行文字、行高、基线偏移与画笔
 */
public class DrawTextEssential {
    public final List<String> lines = new ArrayList<>();
    public float lineHeight;
    public float ascent;

    private TextPaint paint;
    /**
     * Shared by every getPaint(float) call, so the returned paint is overwritten by the next call.
     */
    private final TextPaint scaledPaint = new TextPaint();

    public TextPaint getPaint() {
        return paint;
    }

    public void applyPaint(TextPaint paint) {
        this.paint = paint;
    }

    /**
     * 按绘制比例缩放字号与阴影的画笔
     */
    public TextPaint getPaint(float scale) {
        scaledPaint.set(paint);
        scaledPaint.setTextSize(paint.getTextSize() * scale);
        // The shadow is rescaled only when the base paint has one; otherwise the copied settings
        // stand.
        if (paint.getShadowLayerRadius() > 0) {
            scaledPaint.setShadowLayer(paint.getShadowLayerRadius() * scale, paint.getShadowLayerDx() * scale,
                    paint.getShadowLayerDy() * scale, paint.getShadowLayerColor());
        }
        return scaledPaint;
    }
}
