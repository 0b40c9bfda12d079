/*
 * Clips an ImageView's drawing to an oval filling its bounds, or to a rounded rectangle once
 * setForFeedback gives a positive radius. The clip path is rebuilt from the current size on every
 * draw, so size changes need no extra handling.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形裁剪的图片；用于反馈聊天图片时改为圆角矩形
 */
public class CircleImageView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    /** 大于 0 时按此圆角半径裁剪，否则裁成圆形 */
    private int cornerRadius = 0;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForFeedback(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        // A radius of 0 or below falls back to the oval, which becomes a circle when the view is
        // square.
        if (cornerRadius > 0) {
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        } else {
            clipPath.addOval(bounds, Path.Direction.CW);
        }
        // Saving and restoring limits the clip to this view's own drawing, so nothing drawn on the
        // canvas afterward is clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
