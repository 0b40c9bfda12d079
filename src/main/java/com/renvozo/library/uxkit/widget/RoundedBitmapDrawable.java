/*
 * Draws a bitmap through a BitmapShader clipped to a rounded rectangle, scaling it to fill the
 * drawable bounds and centering it so the overflow is cropped evenly on both sides. onBoundsChange
 * recomputes the drawing rectangle and the shader's matrix. draw then fills that rectangle with
 * either a standard round rect, with all corners rounded, or a path whose top corners are rounded
 * and bottom corners square. Alpha and color filter are set on the same Paint.
 */
package com.renvozo.library.uxkit.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 图片圆角效果实现
 */
public class RoundedBitmapDrawable extends Drawable {

    protected final RectF dstRect;
    protected final Paint paint;
    protected final float radius;
    /**
     * Drawing area in local coordinates: the bounds' size minus borderWidth on each side, starting
     * at (borderWidth, borderWidth), recomputed on each bounds change.
     */
    protected final RectF bounds = new RectF();
    protected final int borderWidth;
    protected final BitmapShader shader;
    private final Matrix matrix = new Matrix();
    private float offsetX;
    private float offsetY;
    /**
     * Shader scale and centering offsets are derived in onBoundsChange; width and height below
     * hold the source bitmap's size.
     */
    private float scale = 1.f;
    private int padding = 0;
    private boolean squareCorners;

    private int width;
    private int height;

    /**
     * @param bitmap      原图位图
     * @param radius      图片圆角半径
     * @param borderWidth 边框宽度
     * @param squareCorners      棱角
     */
    public RoundedBitmapDrawable(Bitmap bitmap, int radius, int borderWidth, boolean squareCorners) {
        this.radius = radius;
        this.borderWidth = borderWidth;
        this.squareCorners = squareCorners;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // CLAMP repeats the edge pixels wherever the rectangle extends past the scaled bitmap.
        shader = new BitmapShader(bitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.dstRect =
                new RectF(borderWidth, borderWidth, bitmap.getWidth() - borderWidth,
                        bitmap.getHeight()
                                - borderWidth);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    public RoundedBitmapDrawable(Bitmap bitmap, int radius) {
        this(bitmap, radius, 0, false);
    }

    public RoundedBitmapDrawable(Bitmap bitmap, int radius, int borderWidth) {
        this(bitmap, radius, borderWidth, false);
    }

    public RoundedBitmapDrawable(Bitmap bitmap, int radius, boolean squareCorners) {
        this(bitmap, radius, 0, squareCorners);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(borderWidth, borderWidth, bounds.width() - borderWidth, bounds.height()
                - borderWidth);
        this.bounds.inset(padding / 2, padding / 2);
        matrix.reset();
        offsetX = 0;
        offsetY = 0;
        // Compares aspect ratios without division. Example: a 200x100 bitmap in a 100x100 area
        // gives 20000 > 10000, so height sets the scale, 1.0, and offsetX is (100 - 200) * 0.5 =
        // -50, shifting the bitmap left to crop both sides equally; otherwise width sets the scale
        // and top and bottom are cropped.
        if (width * this.bounds.height() > this.bounds.width() * height) {
            scale = this.bounds.height() / (float) height;
            offsetX = (this.bounds.width() - width * scale) * 0.5f;
        } else {
            scale = this.bounds.width() / (float) width;
            offsetY = (this.bounds.height() - height * scale) * 0.5f;
        }
        matrix.setScale(scale, scale);
        // Offsets are converted to whole pixels before half the padding is added, and the matrix
        // is handed to the shader so draw needs no per-frame transform.
        matrix.postTranslate((int) (offsetX + 0.5f) + padding / 2,
                (int) (offsetY + 0.5f) + padding / 2);
        shader.setLocalMatrix(matrix);
    }

    /**
     * 利用{@link Path}进行圆角绘制
     */
    private static Path buildRoundRectPath(RectF rect, float rx, float ry, boolean squareCorners) {
        Path path = new Path();
        if (rx < 0) {
            rx = 0;
        }
        if (ry < 0) {
            ry = 0;
        }
        float width = rect.right - rect.left;
        float height = rect.bottom - rect.top;
        if (rx > width / 2) {
            rx = width / 2;
        }
        if (ry > height / 2) {
            ry = height / 2;
        }
        float widthMinusCorners = (width - (2 * rx));
        float heightMinusCorners = (height - (2 * ry));

        path.moveTo(rect.right, rect.top + ry);
        path.rQuadTo(0, -ry, -rx, -ry);//top-right corner
        path.rLineTo(-widthMinusCorners, 0);
        path.rQuadTo(-rx, 0, -rx, ry); //top-left corner
        path.rLineTo(0, heightMinusCorners);
        // Square bottom: down ry, across the full width, then up ry, ending at the same point the
        // rounded branch reaches.
        if (squareCorners) {
            path.rLineTo(0, ry);
            path.rLineTo(width, 0);
            path.rLineTo(0, -ry);
        } else {
            path.rQuadTo(0, ry, rx, ry);//bottom-left corner
            path.rLineTo(widthMinusCorners, 0);
            path.rQuadTo(rx, 0, rx, -ry); //bottom-right corner
        }
        path.rLineTo(0, -heightMinusCorners);
        path.close();
        return path;
    }

    @Override
    public void draw(Canvas canvas) {
        // Only the square-corner style needs the custom path, which is rebuilt on each draw from
        // the current bounds.
        if (!squareCorners) {
            canvas.drawRoundRect(bounds, radius, radius, paint);
        } else {
            canvas.drawPath(buildRoundRectPath(bounds, radius, radius, true), paint);
        }
    }

    @Override
    public int getOpacity() {
        // Translucent because the pixels outside the rounded corners are left transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}
