/*
 * Renders a PatchedWorld: the root patch is fitted to the canvas according to the world's extend
 * mode, then every layered patch is drawn over it with the same rectangle and scale. drawWorld
 * does the work; draw and both bitmap renderers call it with exactDraw true, and only a caller
 * passing false gets the overlay hook and skips patches shown as views. The bitmap renderers give
 * drawWorld a fresh CachingCanvas with anti-aliasing and bitmap filtering forced on.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.renvozo.library.util.bitmap.BitmapUtils;

/**
 * {@link Drawable} renderer of PatchedWorld.
 */
public class PatchedWorldDrawable extends Drawable {

    protected PatchedWorld world;

    /**
     * 初始化一个渲染{@link PatchedWorld}的Drawable
     *
     */
    public PatchedWorldDrawable(PatchedWorld wor) {
        world = wor;
    }

    /**
     * Draws an overlay on the canvas. Nothing is drawn here.
     *
     * @param canvas Canvas used for rendering
     * @return Whether an overlay was drawn.
     */
    public boolean drawOverlay(Canvas canvas) {
        // Returns false and draws nothing here; drawWorld ignores the result.
        return false;
    }

    /**
     * Draw the content of the View World.
     *
     * @param canvas    canvas.
     * @param exactDraw true to draw all patches; false to draw the overlay first and skip patches that are
     *                  represented by views.
     */
    public void drawWorld(Canvas canvas, boolean exactDraw) {

        // 画覆盖物
        if (!exactDraw) {
            drawOverlay(canvas);
        }

        // Filled with the root patch's rectangle in canvas coordinates and shared with every
        // layered patch.
        Rect rect = new Rect();

        VisualPatch rootPatch = world.getRootPatch();
        float scaleFactor = 1.0f;
        int mode = world.getWorldExtendMode();

        // FIXED and FREE center the root in the canvas; VERTICAL matches the root's width to the
        // canvas width, also using the world's bottom patch. Any other mode leaves rect empty and
        // the scale at 1.
        if(mode == PatchedWorld.EXTEND_MODE_FIXED || mode == PatchedWorld.EXTEND_MODE_FREE) {
            scaleFactor = rootPatch.centeredMatchInTargetWorld(canvas.getWidth(), canvas.getHeight(), rect);
        } else if (mode == PatchedWorld.EXTEND_MODE_VERTICAL) {
            scaleFactor = PatchedWorld.calculateAndScaleRectToMatchWidthInRect(rootPatch.getIntrinsicWidth(), canvas.getWidth(), world.getWorldBottomPatch(), rect);
        }

        // 将根Patch绘制到世界坐标系中
        rootPatch.drawAsPatch(canvas, rect, scaleFactor);

        // 如果根Patch是允许内容区域超出边界的，就不用裁剪画布，否则需要
        if (!world.allowPatchMoveOutsideRootPatchBound()) {
            // The clip comes after the root is drawn, so it confines only the layers, and it is
            // never restored here, so it stays on the caller's canvas.
            canvas.clipRect(rect);
        }

        // 将各个层Patch绘制到世界坐标系中
        synchronized (world.getLayeredPatches()) {
            // The loop holds the list's monitor, so code that locks the same list cannot change it
            // mid-iteration; list order is paint order, with later patches on top, and null
            // entries are skipped.
            for (VisualPatch patch : world.getLayeredPatches()) {
                if (patch != null) {
                    if (exactDraw || !patch.representWithViewWhenVisualize()) {
                        patch.drawAsPatch(canvas, rect, scaleFactor);
                    }
                }
            }
        }
    }

    /**
     * 将整个世界渲染成一张以该放大倍数指定大小的缓冲区图片{@link Bitmap}。
     *
     * @param scaleFactor 缩放倍数。
     * @return 世界图片。
     */
    public Bitmap renderScaledBitmap(float scaleFactor) {

        // The size is the root's intrinsic size times the factor, truncated: 1080x1920 at 0.5
        // gives 540x960.
        int width = (int) (world.getRootPatch().getIntrinsicWidth() * scaleFactor);
        int height = (int) (world.getRootPatch().getIntrinsicHeight() * scaleFactor);
        Bitmap bitmap = null;

        try {
            // Any failure, including out-of-memory or a zero size, is caught and leaves bitmap
            // null, which is then returned without drawing.
            bitmap = Bitmap.createBitmap(
                    width,
                    height,
                    Bitmap.Config.ARGB_8888
            );
        } catch (Throwable th) {
            th.printStackTrace();
        }

        if (BitmapUtils.isAvailable(bitmap)) {
            com.renvozo.library.uxkit.util.codingUtil.CachingCanvas cachingCanvas = new com.renvozo.library.uxkit.util.codingUtil.CachingCanvas(bitmap);
            cachingCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            drawWorld(cachingCanvas, true);
        }

        return bitmap;
    }

    /**
     * 将整个世界渲染成一张以指定宽高缓冲区图片{@link Bitmap}
     *
     * @param width  指定缓冲区的宽度。
     * @param height 指定缓冲区的高度。
     * @return 世界图片。
     */
    public Bitmap renderBitmap(int width, int height) {

        Bitmap bitmap = null;

        try {
            // drawWorld fits the world into the requested size, so a size whose aspect differs
            // from the root's is handled by the extend mode.
            bitmap = Bitmap.createBitmap(
                    width,
                    height,
                    Bitmap.Config.ARGB_8888
            );
        } catch (Throwable th) {
            th.printStackTrace();
        }

        if (BitmapUtils.isAvailable(bitmap)) {
            com.renvozo.library.uxkit.util.codingUtil.CachingCanvas cachingCanvas = new com.renvozo.library.uxkit.util.codingUtil.CachingCanvas(bitmap);
            cachingCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            drawWorld(cachingCanvas, true);
        }

        return bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        drawWorld(canvas, true);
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

    @Override
    public final int getIntrinsicWidth() {
        // -1 reports no intrinsic size when there is no world.
        return world != null ? world.getWorldWidth() : -1;
    }

    @Override
    public final int getIntrinsicHeight() {
        return world != null ? world.getWorldHeight() : -1;
    }

}
