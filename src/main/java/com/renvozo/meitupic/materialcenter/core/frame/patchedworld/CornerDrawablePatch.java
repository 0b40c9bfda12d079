/*
 * Draws a given Drawable icon centered on one corner of the image rectangle that
 * ImagePatchDrawable computes, keeping the icon near its intrinsic size on screen. draw chooses
 * the content matrix the same way the parent class does, applies it, then sizes the icon through
 * computeBounds. drawInWorld is overridden with an empty body, so the icon is painted only through
 * draw.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.renvozo.library.uxkit.util.codingUtil.MatrixUtils;

/**
 * Draws a drawable icon centered on one corner of the image bounds.
 */
public class CornerDrawablePatch extends ImagePatchDrawable {
    private static final String TAG = CornerDrawablePatch.class.getSimpleName();
    private Drawable drawable;

    /**
     * 1:left up;2:right up;3:left bottom;else:right bottom
     */
    private int corner = 4;

    public CornerDrawablePatch(ImagePatch patch, Drawable d, int corner) {
        super(patch);
        drawable = d;
        this.corner = corner;
    }

    /**
     * Reused result of computeBounds; each call overwrites it.
     */
    private Rect cornerRect = new Rect();

    @Override
    public void drawInWorld(Canvas canvas, Rect boundsInSpace, float boundsSpaceToParentWorldScaleFactor) {
    }

    @Override
    public void draw(Canvas canvas) {
        Matrix contentMatrix = null;

        if (canvas instanceof com.renvozo.library.uxkit.util.codingUtil.CachingCanvas) {
            com.renvozo.library.uxkit.util.codingUtil.CachingCanvas cachingCanvas = (com.renvozo.library.uxkit.util.codingUtil.CachingCanvas) canvas;
            if (cachingCanvas.isIntrinsicMode()) {
                contentMatrix = patch.getIntrinsicContentMatrix();
            } else {
                contentMatrix = patch.getContentMatrixOnScreen();
            }
        } else {
            contentMatrix = patch.getContentMatrixOnScreen();
        }

        // save and restore keep the content matrix from carrying over to later drawing on the
        // canvas; with no matrix, nothing is drawn.
        canvas.save();
        if (contentMatrix != null) {
            canvas.setMatrix(contentMatrix);
            Rect renderRect = computeBounds(canvas.getWidth(), canvas.getHeight());
            drawable.setBounds(renderRect);
            drawable.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public Rect computeBounds(int targetRenderWidth, int targetRenderHeight) {
        // The parent returns null when there is no usable image or for scale types it does not
        // place, so the whole target is used as the image rectangle.
        Rect bound = super.computeBounds(targetRenderWidth, targetRenderHeight);
        if (bound == null) {
            bound = new Rect(0, 0, targetRenderWidth, targetRenderHeight);
        }
        Point point = new Point();
        switch (corner) {
            case 1:
                point.set(bound.left, bound.top);
                break;
            case 2:
                point.set(bound.right, bound.top);
                break;
            case 3:
                point.set(bound.left, bound.bottom);
                break;
            default:
                point.set(bound.right, bound.bottom);
                break;
        }
        // 抵消屏幕上的缩放，使图标保持原始大小
        float factor = 1 / MatrixUtils.getScale(patch.getContentMatrixOnScreen());
        // The icon's half-size is divided by the on-screen scale: at scale 2, a 48px-wide icon
        // gets half width (int)(0.5*48/2)=12, a 24-unit box that shows as 48px on screen.
        int width = (int) (factor * drawable.getIntrinsicWidth() / 2f);
        int height = (int) (factor * drawable.getIntrinsicHeight() / 2f);
        cornerRect.set(point.x - width, point.y - height, point.x + width, point.y + height);
        return cornerRect;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
