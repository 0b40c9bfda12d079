/*
 * A plain view that draws the mask drawable over its whole size; nothing is drawn until both a
 * world and a drawable are set.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * 盖在所有 PatchView 之上绘制世界遮罩的 View
 */
public class WorldMaskView extends View {
    private PatchedWorld world;
    private WorldMaskDrawable maskDrawable;

    public WorldMaskView(Context context) {
        super(context);
    }

    public void setPatchedWorld(PatchedWorld world) {
        this.world = world;
    }

    public void setPatchedWorldMaskDrawable(WorldMaskDrawable drawable) {
        maskDrawable = drawable;
        // Redraws at once with the new drawable; setPatchedWorld does not invalidate.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (world != null && maskDrawable != null) {
            // Bounds are reset on every draw, so the mask follows size changes of the view.
            maskDrawable.setBounds(0, 0, getWidth(), getHeight());
            maskDrawable.draw(canvas);
        }
    }
}
