/*
 * Draws a rule-of-thirds grid over the area an image occupies inside this view. setImage records
 * the view size, bitmap and zoom, computes a fit-inside scale, and rebuilds the grid bounds
 * centered in the view. onDraw clips to those bounds and draws the frame plus two lines each way,
 * only while visibility is on. setImage must run before updateBounds is called on its own, since
 * both read the bitmap.
 */
package com.renvozo.meitupic.modularembellish.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.meitupic.modularembellish.R;

/**
 * 矫正时显示网格的View
 */
public class CorrectView extends View {
    /**
     * Empty rect until setImage, so onDraw clips to nothing and draws no grid before then.
     */
    private RectF bounds = null;

    private float scale;
    private float viewWidth;
    private float viewHeight;
    private Bitmap bitmap;

    private boolean visible = false;
    private float zoom = 1.0f;

    private Paint paint;

    public CorrectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float strokeWidth = getResources().getDimension(R.dimen.lineStroke);
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(0x4d);
        bounds = new RectF();
    }

    /**
     * Only zoom[0] is read, so the array needs at least one element.
     */
    public void setImage(Bitmap bitmap, int viewWidth, int viewHeight, float[] zoom) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.bitmap = bitmap;
        this.zoom = zoom[0];
        computeScale();
        updateBounds();
    }

    /**
     * 计算缩放系数
     */
    private void computeScale() {
        // Fit-inside scale: a 2000x1000 bitmap in a 1000x800 view gives min(0.5, 0.8) = 0.5.
        float scaleX = viewWidth / bitmap.getWidth();
        float scaleY = viewHeight / bitmap.getHeight();
        scale = Math.min(scaleX, scaleY);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Clipping to bounds keeps the stroke from spilling outside the image area.
        canvas.clipRect(bounds);
        float left = bounds.left;
        float right = bounds.right;
        float top = bounds.top;
        float bottom = bounds.bottom;
        if (visible) {
            canvas.drawRect(bounds, paint);
            // Vertical lines at one and two thirds of the width, e.g. bounds 0 to 900 give x = 300
            // and 600; the horizontal lines below split the height the same way.
            canvas.drawLine(left + (right - left) / 3, top, left + (right - left) / 3, bottom, paint);
            canvas.drawLine(left + ((right - left) / 3) * 2, top, left + ((right - left) / 3) * 2, bottom, paint);

            canvas.drawLine(left, top + (bottom - top) / 3, right, top + (bottom - top) / 3, paint);
            canvas.drawLine(left, top + ((bottom - top) / 3) * 2, right, top + ((bottom - top) / 3) * 2, paint);
        }
        canvas.restore();
    }

    /**
     * 更新Bounds大小
     */
    public boolean updateBounds() {
        // Scaled, zoomed image size, each side capped at the view size, then centered. E.g.
        // 2000x1000 at scale 0.5 and zoom 1.2 gives 1200x600; in a 1000x800 view the width caps to
        // 1000, so bounds are (0,100)-(1000,700). It does not call invalidate and it returns true.
        float width = bitmap.getWidth() * scale * zoom;
        float height = bitmap.getHeight() * scale * zoom;
        if (width >= viewWidth) {
            width = viewWidth;
        }
        if (height >= viewHeight) {
            height = viewHeight;
        }
        bounds = new RectF(viewWidth / 2 - width / 2, viewHeight / 2 - height / 2, viewWidth / 2 + width / 2,
                viewHeight / 2 + height / 2);
        return true;
    }

    /**
     * Recycles the bitmap given to setImage, so the caller must not use that bitmap afterward.
     */
    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
