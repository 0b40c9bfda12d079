/*
 * An ImageView that draws its image everywhere except inside clipRect. onDraw removes that
 * rectangle from the clip with DIFFERENCE, so an empty rectangle leaves the whole image visible.
 */
package com.renvozo.app.meitucamera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ClipImageView extends ImageView {
    private Rect clipRect = new Rect();
    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
        super.onDraw(canvas);
    }

    /**
     * Keeps the caller's Rect object, so later changes to it apply on the next redraw.
     */
    public void setClipRect(Rect rect) {
        this.clipRect = rect;
        invalidate();
    }
}
