/*
 * Draws an ImagePatch's bitmap placed by its scale type, optionally on a white substrate and cut
 * by a mask bitmap. drawInWorld sends transformable content and CENTER_CROP through the base
 * class, which renders draw into an intrinsic-size bitmap and scales that bitmap to the mapped
 * bounds; other cases draw the image straight onto the foreign canvas. draw sets the patch's
 * content matrix and places the image with computeBounds, whose result lives in reused Rect fields
 * shared with drawInWorld. Both paths finish by applying the mask with DST_IN.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.renvozo.library.uxkit.util.codingUtil.ScaleTypeUtil;

/**
 * Drawable for {@link ImagePatch}.
 */
public class ImagePatchDrawable extends BasePatchDrawable<ImagePatch> {

    /**
     * The substrate objects exist only if the patch had a substrate when this drawable was built;
     * a null rect is what turns the substrate off in draw.
     */
    private Rect substrateRect = null;

    private Paint substratePaint = null;

    public ImagePatchDrawable(ImagePatch patch) {
        super(patch);
        if (patch.hasSubstrate()) {
            substrateRect = new Rect();
            substratePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            substratePaint.setColor(Color.WHITE);
        }
    }

    @Override
    public void drawInWorld(Canvas canvas, Rect boundsInSpace, float boundsSpaceToParentWorldScaleFactor) {

        // In these cases the crop or transform is worked out by draw in the patch's own
        // coordinates, and the finished bitmap is stretched into the mapped bounds.
        if (this.patch.isContentTransformable() || this.patch.getScaleType() == ImagePatch.ScaleType.CENTER_CROP) {
            // 内容可变换或居中裁剪时，交给父类绘制
            super.drawInWorld(canvas, boundsInSpace, boundsSpaceToParentWorldScaleFactor);
        } else {
            // 先将边界映射到canvas的坐标系中
            patch.mapBoundInOtherWorld(boundsInSpace, boundsSpaceToParentWorldScaleFactor, boundsRect);
            ImagePatch.ScaleType scaleType = patch.getScaleType();
            if (scaleType == ImagePatch.ScaleType.FIT_XY) {
                // XY方向拉伸填充
                Bitmap image = this.patch.getImage();
                if (image != null && !image.isRecycled()) {
                    canvas.drawBitmap(image, null, boundsRect, bitmapPaint);
                }
            } else if (scaleType == ImagePatch.ScaleType.CENTER_INSIDE || scaleType == ImagePatch.ScaleType.MATCH_WIDTH) {
                // 居中完整显示，不裁剪
                Bitmap image = patch.getImage();
                // contentInset from fitCenterInside is relative to the bounds' corner, so it is
                // shifted by boundsRect.left and top: bounds at (50,20) with inset (10,0,90,100)
                // give clipRect (60,20,140,120).
                if (image != null && !image.isRecycled()) {
                    // 等比缩放
                    ScaleTypeUtil.fitCenterInside(image.getWidth(), image.getHeight(), boundsRect.width(), boundsRect.height(), contentInset);
                    // 图像缩放后的实际位置
                    clipRect.set(
                            boundsRect.left + contentInset.left, boundsRect.top + contentInset.top,
                            boundsRect.left + contentInset.right, boundsRect.top + contentInset.bottom
                    );
                    canvas.drawBitmap(image, null, clipRect, bitmapPaint);
                }
            } else if (scaleType == ImagePatch.ScaleType.SCALE_SQUARE) {
                Bitmap image = patch.getImage();
                if (image != null && !image.isRecycled()) {
                    // 铺满方正的矩形不拉伸不裁剪
                    ScaleTypeUtil.fitSquare(image.getWidth(), image.getHeight(), boundsRect.width(), boundsRect.height(), contentInset);

                    clipRect.set(
                            boundsRect.left + contentInset.left, boundsRect.top + contentInset.top,
                            boundsRect.left + contentInset.right, boundsRect.top + contentInset.bottom
                    );
                    canvas.drawBitmap(image, null, clipRect, bitmapPaint);
                }
            }
            // 绘制遮罩位图
            Bitmap maskBitmap = patch.getMaskBitmap();

            // The mask is stretched over the whole mapped rectangle, not just the image rectangle;
            // bitmapPaint is shared, so its xfermode must be cleared afterwards or later bitmaps
            // would also draw as DST_IN.
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                // 用遮罩与已绘图像取交集
                bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(maskBitmap, null, boundsRect, bitmapPaint);
                bitmapPaint.setXfermode(null);
            }
        }
    }

    @Override
    public Rect computeBounds(int targetRenderWidth, int targetRenderHeight) {
        Rect renderRect = null;
        Bitmap image = patch.getImage();
        if (image != null && !image.isRecycled()) {
            ImagePatch.ScaleType scaleType = patch.getScaleType();
            // && binds tighter than ||, so this branch is CENTER_CROP, or MATCH_WIDTH when the
            // height is not resolved dynamically; the next branch takes MATCH_WIDTH with a dynamic
            // height.
            if (scaleType == ImagePatch.ScaleType.CENTER_CROP || scaleType == ImagePatch.ScaleType.MATCH_WIDTH && !patch.isHeightResolvedDynamic()) {
                boundsRect.set(0, 0, targetRenderWidth, targetRenderHeight);
                float scaleFactor = ScaleTypeUtil.fitCenterCrop(image.getWidth(), image.getHeight(), boundsRect.width(), boundsRect.height(), contentInset, fullRect);
                // scaledRect is contentInset divided by the returned factor, e.g. factor 0.5
                // doubles (0,10,200,110) to (0,20,400,220); the returned rectangle is fullRect.
                scaledRect.set((int) (contentInset.left / scaleFactor), (int) (contentInset.top / scaleFactor),
                        (int) (contentInset.right / scaleFactor), (int) (contentInset.bottom / scaleFactor)
                );
                renderRect = fullRect;
            } else if (scaleType == ImagePatch.ScaleType.CENTER_INSIDE || scaleType == ImagePatch.ScaleType.MATCH_WIDTH && patch.isHeightResolvedDynamic()) {
                boundsRect.set(0, 0, targetRenderWidth, targetRenderHeight);
                ScaleTypeUtil.fitCenterInside(image.getWidth(), image.getHeight(), boundsRect.width(), boundsRect.height(), contentInset);
                clipRect.set(
                        boundsRect.left + contentInset.left, boundsRect.top + contentInset.top,
                        boundsRect.left + contentInset.right, boundsRect.top + contentInset.bottom
                );
                renderRect = clipRect;
            } else if (scaleType == ImagePatch.ScaleType.SCALE_SQUARE) {

                boundsRect.set(0, 0, targetRenderWidth, targetRenderHeight);
                // 铺满方正的矩形不拉伸不裁剪
                ScaleTypeUtil.fitSquare(image.getWidth(), image.getHeight(), boundsRect.width(), boundsRect.height(), contentInset);
                clipRect.set(
                        boundsRect.left + contentInset.left, boundsRect.top + contentInset.top,
                        boundsRect.left + contentInset.right, boundsRect.top + contentInset.bottom
                );
                renderRect = clipRect;
            }
        }
        // null when the image is missing or recycled, or when the scale type is none of those
        // handled above, such as FIT_XY.
        return renderRect;
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap image = patch.getImage();
        if (image != null && !image.isRecycled()) {
            canvas.save();
            Matrix contentMatrix = null;
            // A CachingCanvas in intrinsic mode gets the patch's intrinsic content matrix; any
            // other canvas gets the on-screen matrix.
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
            // setMatrix replaces the canvas's whole matrix rather than concatenating with it; with
            // no matrix, the canvas is used as it is.
            if (contentMatrix != null) {
                canvas.setMatrix(contentMatrix);
            }
            ImagePatch.ScaleType scaleType = patch.getScaleType();
            // FIT_XY stretches the image over the canvas clip bounds, which already reflect the
            // matrix just set.
            if (scaleType == ImagePatch.ScaleType.FIT_XY) {
                // XY方向拉伸填充，直接拿画布的裁剪边界作为渲染区
                canvas.drawBitmap(image, null, canvas.getClipBounds(), bitmapPaint);
            } else if (scaleType == ImagePatch.ScaleType.CENTER_CROP || scaleType == ImagePatch.ScaleType.CENTER_INSIDE ||
                    scaleType == ImagePatch.ScaleType.MATCH_WIDTH || scaleType == ImagePatch.ScaleType.SCALE_SQUARE) {
                // For these four types computeBounds always returns a rectangle, since the image
                // was checked above.
                Rect renderRect = computeBounds(canvas.getWidth(), canvas.getHeight());
                if (substrateRect != null) {
                    substrateRect.set(renderRect);
                    // A negative inset grows the rectangle, which is drawn white before the image
                    // so it shows as a border: outset 4 turns (10,10,110,110) into (6,6,114,114).
                    substrateRect.inset(-patch.getSubstrateOutset(), -patch.getSubstrateOutset());
                    canvas.drawRect(substrateRect, substratePaint);
                }
                canvas.drawBitmap(image, null, renderRect, bitmapPaint);
            }
            // The canvas is restored before the mask, so the mask is drawn without the content
            // matrix, and the mask step runs even when the image is missing.
            canvas.restore();
        }

        Bitmap maskBitmap = patch.getMaskBitmap();

        // boundsRect holds whatever the latest computeBounds or drawInWorld call on this drawable
        // stored there.
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // 用遮罩擦除已绘图像在遮罩以外的部分
            canvas.drawBitmap(maskBitmap, null, boundsRect, bitmapPaint);
            bitmapPaint.setXfermode(null);
        }
    }
}
