/*
 * Paints a background patch in one of three ways picked by its background type: 0 is a solid
 * color, 1 a texture BitmapDrawable and 2 a photo. drawInWorld paints into another world's canvas
 * after mapping the patch bounds there, except photos, which take the base class's
 * render-to-bitmap path. draw paints into the drawable's own canvas, using the rectangle that
 * computeBounds returns. Any other type value draws nothing.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import com.renvozo.library.uxkit.util.codingUtil.ScaleTypeUtil;

/**
 * Background drawable. Fill the drawing host with color, texture, or photo and other content.
 */
public class BackgroundPatchDrawable extends BasePatchDrawable<VisualPatch> {

    public BackgroundPatchDrawable(VisualPatch patch) {
        super(patch);
    }

    @Override
    public void drawInWorld(Canvas canvas, Rect boundsInSpace, float boundsSpaceToParentWorldScaleFactor) {
        int backgroundType = patch.getBackgroundType();
        if (backgroundType == 0) {
            // 纯色
            fillPaint.setColor(patch.getBackgroundColor());
            patch.mapBoundInOtherWorld(boundsInSpace, boundsSpaceToParentWorldScaleFactor, boundsRect);
            canvas.drawRect(boundsRect, fillPaint);
        } else if (backgroundType == 1) {
            // 纹理
            BitmapDrawable drawable = patch.getBackgroundBitmapDrawable();
            if (drawable != null) {
                patch.mapBoundInOtherWorld(boundsInSpace, boundsSpaceToParentWorldScaleFactor, boundsRect);
                // When neither axis repeats, the texture is stretched over the mapped rectangle; a
                // BitmapDrawable with no tile mode set counts as not repeating.
                if (drawable.getTileModeX() != Shader.TileMode.REPEAT && drawable.getTileModeY() != Shader.TileMode.REPEAT) {
                    drawable.setBounds(boundsRect);
                    drawable.draw(canvas);
                } else {
                    // Repeating textures are tiled in patch units: the canvas is clipped to the
                    // mapped rectangle, moved to its corner and scaled by the world factor, so
                    // tile size follows the world scale.
                    canvas.save();
                    canvas.clipRect(boundsRect);
                    canvas.translate(boundsRect.left, boundsRect.top);
                    canvas.scale(boundsSpaceToParentWorldScaleFactor, boundsSpaceToParentWorldScaleFactor);
                    // The mapped size divided by the factor, plus 1 before truncation, lets the
                    // tiles reach the clip edge; e.g. 300x200 at factor 2 gives bounds 151x101,
                    // which cover 302x202 after scaling.
                    drawable.setBounds(new Rect(0, 0, (int) (boundsRect.width()
                                    / boundsSpaceToParentWorldScaleFactor + 1.0f),
                            (int) (boundsRect.height()
                                    / boundsSpaceToParentWorldScaleFactor + 1.0f)));
                    drawable.draw(canvas);
                    canvas.restore();
                }
            }
        }else if (backgroundType == 2){
            // 照片
            super.drawInWorld(canvas, boundsInSpace, boundsSpaceToParentWorldScaleFactor);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        int backgroundType = patch.getBackgroundType();
        if (backgroundType == 0) {
            canvas.drawColor(patch.getBackgroundColor());
        } else if (backgroundType == 1) {
            BitmapDrawable drawable = patch.getBackgroundBitmapDrawable();
            if (drawable != null) {
                drawable.setBounds(computeBounds(canvas.getWidth(), canvas.getHeight()));
                drawable.draw(canvas);
            }
        }else if (backgroundType == 2){
            Bitmap backgroundPhoto = patch.getBackgroundPhoto();
            Rect renderRect = computeBounds(canvas.getWidth(), canvas.getHeight());
            // computeBounds returns null when the photo is missing or recycled, and then nothing
            // is drawn.
            if (renderRect != null) {
                canvas.drawBitmap(backgroundPhoto, null, renderRect, bitmapPaint);
            }
        }
    }

    @Override
    public Rect computeBounds(int targetRenderWidth, int targetRenderHeight) {
        Rect renderRect = null;
        int backgroundType = patch.getBackgroundType();
        // Color and texture cover the whole target; the returned Rect is the reused boundsRect
        // field, which the next call overwrites.
        if (backgroundType == 0 || backgroundType == 1) {
            boundsRect.set(0, 0, targetRenderWidth, targetRenderHeight);
            renderRect = boundsRect;
        }else if (backgroundType == 2){
            final Bitmap backgroundPhoto = patch.getBackgroundPhoto();
            if (backgroundPhoto != null && !backgroundPhoto.isRecycled()) {
                boundsRect.set(0, 0, targetRenderWidth, targetRenderHeight);
                float scaleFactor = ScaleTypeUtil.fitCenterCrop(backgroundPhoto.getWidth(), backgroundPhoto.getHeight(), boundsRect.width(), boundsRect.height(), contentInset, fullRect);
                // scaledRect is contentInset divided by the factor that fitCenterCrop returned,
                // e.g. factor 2 turns (100,0,500,400) into (50,0,250,200); fullRect is what gets
                // returned.
                scaledRect.set((int)(contentInset.left / scaleFactor), (int)(contentInset.top / scaleFactor),
                        (int)(contentInset.right / scaleFactor), (int)(contentInset.bottom / scaleFactor)
                );
                renderRect = fullRect;
            }
        }
        return renderRect;
    }
}
