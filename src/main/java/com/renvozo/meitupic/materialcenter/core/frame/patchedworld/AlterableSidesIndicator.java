/*
 * Draws a selection frame for a rectangle: a thin outline inside its edges plus a thicker bar
 * centred on each side the caller flags. Both paints use one colour read from resources and are
 * built once in the constructor, then reused on every draw. All drawing goes through drawSides.
 * drawIndicator passes the caller's rectangle straight to it, while draw uses the canvas clip
 * bounds and the four side flags stored on the instance.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.renvozo.resources.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.device.DensityUtil;

public class AlterableSidesIndicator extends Drawable implements AlterableSidesIndicatorDrawable
{
    private static final String TAG = AlterableSidesIndicator.class.getSimpleName();

    /**
     * Sizes are given in dp and turned into pixels once, when the class loads, so every instance
     * shares the same pixel values.
     */
    private static final float strokeOffsetBase = DensityUtil.dip2px(2.5f);
    private static final float strokeWidthPx = DensityUtil.dip2px(3);
    private static final int primaryColor = ContextCompat.getColor(BaseApplication.getAppContext(), R.color.primary_red);

    private boolean drawBottom;
    private boolean drawRight;
    private boolean drawTop;
    private boolean drawLeft;

    private float outerExtent;
    private float innerExtent;

    private Paint fillPaint;

    private Paint strokePaint;

    private Rect boundsRect;

    public AlterableSidesIndicator()
    {
        this.boundsRect = new Rect();

        // A side bar runs across the rectangle edge, from innerExtent on one side of it to
        // outerExtent on the other. For example, an offset of 5 px and a stroke of 6 px give
        // outerExtent 8 and innerExtent 2, so the bar is 10 px thick.
        this.outerExtent = strokeOffsetBase + strokeWidthPx / 2;
        this.innerExtent = strokeOffsetBase - strokeWidthPx / 2;

        this.strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(primaryColor);
        strokePaint.setStrokeWidth(strokeWidthPx);

        this.fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(primaryColor);
    }

    /**
     * Draws the outline of the rect and a bar on each of the flagged sides (left, top, right, bottom).
     */
    public void drawSides(Canvas hostCanvas, Rect targetRect, boolean left, boolean top, boolean right, boolean bottom)
    {
        float offset;
        int _off;
        boundsRect.set(targetRect);
        // A stroke is centred on its path, so insetting by half the stroke width keeps the whole
        // outline inside targetRect. With a 6 px stroke the rectangle shrinks by 3 px on each
        // side.
        _off = (int) (strokePaint.getStrokeWidth() / 2.0f);
        boundsRect.inset(_off, _off);
        hostCanvas.drawRect(boundsRect, strokePaint);

        float gapX;
        float gapY;
        if (left)
        {
            // The bar covers only the middle 70 percent of the side, leaving a 15 percent gap at
            // each end, cut down to whole pixels. A height of 201 gives a gap of 30, so the bar
            // runs from top+30 to bottom-30.
            gapY = 0.15f * targetRect.height();
            float gapY_2 = (int) gapY;
            // The left bar starts innerExtent outside the left edge and ends outerExtent inside
            // it, so most of the bar lies inside the rectangle.
            float f = targetRect.left - this.innerExtent;
            _off = targetRect.top;
            float f2 = targetRect.bottom;
            hostCanvas.drawRect(f, (float) _off + gapY_2, targetRect.left + this.outerExtent, f2 - gapY_2, this.fillPaint);
        }

        if (top)
        {
            gapX = 0.15f * ((float) targetRect.width());
            _off = (int) gapX;
            float f3 = (float) (targetRect.left + _off);
            offset = targetRect.top - this.innerExtent;
            float f4 = (float) (targetRect.right - _off);
            hostCanvas.drawRect(f3,
                    offset,
                    f4, ((float) targetRect.top) + this.outerExtent, this.fillPaint);
        }

        if (right)
        {
            gapY = 0.15f * ((float) targetRect.height());
            _off = (int) gapY;
            // The right bar mirrors the left one: it starts outerExtent inside the right edge and
            // ends innerExtent outside it.
            hostCanvas.drawRect(targetRect.right - this.outerExtent,
                    ((float) targetRect.top) + ((float) _off),
                    ((float) targetRect.right) + this.innerExtent,
                    ((float) targetRect.bottom) - ((float) _off),
                    this.fillPaint);
        }

        if (bottom)
        {
            gapX = 0.15f * ((float) targetRect.width());
            _off = (int) gapX;
            float f6 = (float) (targetRect.left + _off);
            // The bottom bar likewise sits mostly inside the rectangle, running from outerExtent
            // above the bottom edge to innerExtent below it.
            offset = targetRect.bottom - this.outerExtent;
            float f7 = (float) (targetRect.right - _off);

            hostCanvas.drawRect(f6, offset, f7, ((float) targetRect.bottom) + this.innerExtent, this.fillPaint);
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        // The area to frame is the canvas clip bounds, so the frame follows whatever clip the host
        // has set.
        this.drawSides(canvas, canvas.getClipBounds(), this.drawLeft, this.drawTop, this.drawRight, this.drawBottom);
    }

    @Override
    public void setAlpha(int alpha)
    {

    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {

    }

    @Override
    public int getOpacity()
    {
        // The frame draws only strokes and bars over the content, leaving the rest of the area
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void drawIndicator(Canvas canvas, Rect bound, boolean left, boolean top, boolean right, boolean bottom)
    {
        this.drawSides(canvas, bound, left, top, right, bottom);
    }
}
