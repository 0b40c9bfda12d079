/*
 * Paints the layered patches that are neither shown as views nor photo patches, scaled from world
 * width to drawable width, in list order so later patches cover earlier ones.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * 世界遮罩：按世界与视图的比例重绘不以 View 表现的层 Patch，使其盖在照片之上
 */
public class WorldMaskDrawable extends PatchedWorldDrawable {

    public WorldMaskDrawable(PatchedWorld world) {
        super(world);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (world == null || bounds.isEmpty()) {
            return;
        }
        // Scale follows width only; e.g. a 1000x1500 world in 500-wide bounds gives 0.5 and a
        // 500x750 world rect.
        final float scale = (float) bounds.width() / world.getWorldWidth();
        final Rect worldRect = new Rect(0, 0, bounds.width(), (int) (world.getWorldHeight() * scale));
        synchronized (world.getLayeredPatches()) {
            for (VisualPatch patch : world.getLayeredPatches()) {
                if (patch != null && !patch.representWithViewWhenVisualize() && !(patch instanceof PosterPhotoPatch)) {
                    patch.drawAsPatch(canvas, worldRect, scale);
                }
            }
        }
    }
}
