package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;

/**
 * Drawable that renders a {@link VisualPatch}.
 *
 * @param <T> Patch data class
 */
public abstract class BasePatchDrawable<T extends VisualPatch> extends Drawable {

    // 绘制时复用的矩形
    protected Rect scaledRect = new Rect();
    protected Rect clipRect = new Rect();
    protected Rect boundsRect = new Rect();
    protected Rect contentInset = new Rect();
    protected Rect fullRect = new Rect();

    protected Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    // 填充矩形的画笔
    protected Paint fillPaint = new Paint();

    /**
     * cachedBitmap is reused across getBitmap calls, while tempBitmap is created anew on each
     * parent-transform render. recycleBitmaps releases both.
     */
    private Bitmap cachedBitmap = null;
    private Bitmap tempBitmap = null;

    protected final T patch;

    public BasePatchDrawable(T patch) {
        this.patch = patch;
        // SRC_ATOP with the icon colour repaints the icon's opaque pixels and keeps its alpha.
        if (this.patch instanceof ImagePatch) {
            ImagePatch imagePatch = (ImagePatch) this.patch;
            if (imagePatch.getImageType() == ImagePatch.ImageType.DYNAMIC_WEATHER_ICON) {
                setColorFilter(new PorterDuffColorFilter(
                        imagePatch.getWeatherIconColor(), PorterDuff.Mode.SRC_ATOP));
            }
        }
    }

    /**
     * Renders this drawable into the cached bitmap. The content equals the result of
     * {@link BasePatchDrawable#draw(Canvas)}.
     *
     * @return A bitmap for the rendering result.
     */
    public Bitmap getBitmap() {
        return renderBitmap(false);
    }

    /**
     * Renders this drawable into a bitmap of the patch's intrinsic size.
     *
     * @param forParentTransform true to render into a newly created bitmap, false to reuse the cached bitmap.
     * @return The rendered bitmap {@link Bitmap}.
     */
    public Bitmap renderBitmap(boolean forParentTransform) {

        Bitmap result = null;

        // A fresh bitmap each call, so later non-parent renders into cachedBitmap cannot overwrite
        // what is returned here.
        if (forParentTransform) {

            // 为父级容器变换，使用临时bitmap
            tempBitmap = null;
            try {
                // On OutOfMemoryError this retries with ARGB_4444, which uses 2 bytes per pixel
                // instead of 4. Any other failure, such as a zero size, is only logged.
                tempBitmap = Bitmap.createBitmap(patch.getIntrinsicWidth(), patch.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError ex) {
                try {
                    tempBitmap = Bitmap.createBitmap(patch.getIntrinsicWidth(), patch.getIntrinsicHeight(), Bitmap.Config.ARGB_4444);
                } catch (Throwable err) {
                    Debug.error("PatchDrawable", err);
                }
            } catch (Throwable err) {
                Debug.error("PatchDrawable", err);
            }

            if (com.renvozo.library.util.bitmap.BitmapUtils.isAvailable(tempBitmap)) {
                com.renvozo.library.uxkit.util.codingUtil.CachingCanvas cachingCanvas =
                        new com.renvozo.library.uxkit.util.codingUtil.CachingCanvas(tempBitmap);

                // The draw filter turns on anti-aliasing and bitmap filtering for every paint
                // drawn through this canvas.
                cachingCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                draw(cachingCanvas);
            }

            result = tempBitmap;
        } else {

            // 不是为父级容器变换，使用普通缓冲
            if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                // Cleared before any reuse so that old pixels do not show through transparent
                // areas of the new render.
                cachedBitmap.eraseColor(Color.TRANSPARENT);
            }

            // A new bitmap is allocated only when the intrinsic size changes, and the old one is
            // recycled first.
            if (cachedBitmap == null || cachedBitmap.getWidth() != patch.getIntrinsicWidth() ||
                    cachedBitmap.getHeight() != patch.getIntrinsicHeight()) {

                if (cachedBitmap != null) {
                    cachedBitmap.recycle();
                }

                try {
                    cachedBitmap = Bitmap.createBitmap(patch.getIntrinsicWidth(), patch.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError ex) {
                    try {
                        cachedBitmap = Bitmap.createBitmap(patch.getIntrinsicWidth(), patch.getIntrinsicHeight(), Bitmap.Config.ARGB_4444);
                    } catch (Throwable err) {
                        Debug.error("PatchDrawable", err);
                    }
                } catch (Throwable err) {
                    Debug.error("PatchDrawable", err);
                }
            }

            // If allocation failed, nothing is drawn and the returned value may be null or
            // unusable.
            if (com.renvozo.library.util.bitmap.BitmapUtils.isAvailable(cachedBitmap)) {
                com.renvozo.library.uxkit.util.codingUtil.CachingCanvas cachingCanvas =
                        new com.renvozo.library.uxkit.util.codingUtil.CachingCanvas(cachedBitmap);

                cachingCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                draw(cachingCanvas);
            }

            result = cachedBitmap;
        }

        return result;
    }

    /**
     * Draw the content in the other canvas.
     *
     * @param canvas       A Canvas in other spaces. It is not the canvas object associated with this drawable.
     * @param boundsInWorld The bounds in the space where the canvas is located
     * @param boundsSpaceToParentWorldScaleFactor The ratio from the current space to the world space of the canvas
     */
    public void drawInWorld(Canvas canvas, Rect boundsInWorld, float boundsSpaceToParentWorldScaleFactor) {
        // An intrinsic-mode CachingCanvas gets a freshly created bitmap. Any other canvas gets the
        // shared cached one.
        Bitmap bitmap = renderBitmap(
                canvas instanceof com.renvozo.library.uxkit.util.codingUtil.CachingCanvas &&
                        ((com.renvozo.library.uxkit.util.codingUtil.CachingCanvas) canvas).isIntrinsicMode()
        );

        if (BitmapUtils.isAvailable(bitmap)) {
            patch.mapBoundInOtherWorld(boundsInWorld, boundsSpaceToParentWorldScaleFactor, boundsRect);
            canvas.drawBitmap(bitmap, null, boundsRect, bitmapPaint);
        }
    }

    /**
     * Calculate the rectangle display of itself in a target rendered size World.
     *
     * @param targetRenderWidth  The target rendering width of the world.
     * @param targetRenderHeight The target rendering height of the world.
     * @return The calculated rectangle {@link Rect}. The value stored in the Rect is the final rendering coordinate.
     */
    public abstract Rect computeBounds(int targetRenderWidth, int targetRenderHeight);

    /**
     * General rendering method, encapsulating the internal rendering logic.
     *
     * @param canvas Canvas dedicated to this drawable.
     */
    @Override
    public abstract void draw(Canvas canvas);

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Only bitmapPaint takes the filter; fillPaint is unaffected.
        bitmapPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return patch.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return patch.getIntrinsicHeight();
    }

    public void recycleBitmaps() {
        // After this, the next render allocates new bitmaps.
        BitmapUtils.recycle(cachedBitmap);
        BitmapUtils.recycle(tempBitmap);
        cachedBitmap = null;
        tempBitmap = null;
    }

}
