/*
 * Prepares a picture for the cloud filter from its face data and tells whether the result is large
 * enough. checkFaceSize records the untouched face data, then either downsizes a picture with
 * several faces or crops and scales a single-face picture around its face. It records the adjusted
 * face data, saves the result as the cut-effect JPEG in the cache folder and measures it. Face
 * data and InterPoint results reach the rest of the module through FilterState.SessionData.
 */
package com.renvozo.meitupic.cloudfilter;

import android.graphics.Rect;
import android.graphics.RectF;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.facedetect.MTFaceUtils;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.processor.ImageEditProcessor;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.util.Debug.Debug;

import java.io.File;

public class FaceImageProcessor {
    private static final String TAG = FaceImageProcessor.class.getSimpleName();

    /**
     * Example: a 2560x1920 picture has longest side 2560 > 1280, so scale is 0.5, the face data is
     * scaled by 0.5 and the picture becomes 1280x960; a longest side up to 1280 is kept. A
     * replaced bitmap is recycled.
     */
    private static NativeBitmap downscaleForMultiFace(NativeBitmap originBmp, FaceData faceData) {
        int width = originBmp.getWidth();
        int height = originBmp.getHeight();
        float maxWH = (width >= height) ? width : height;
        if (maxWH > 1280f) {
            float scale = 1280f / maxWH;
            MTFaceUtils.scaleFaceData(faceData, scale);
            NativeBitmap resizeBitmap = originBmp.scale((int) (width * scale), (int) (height * scale));
            originBmp.recycle();
            originBmp = resizeBitmap;
        }

        detectAndStore(originBmp, faceData, false);
        File cacheFile = new File(CloudFilterPaths.cacheDir);
        if (!cacheFile.exists()) cacheFile.mkdirs();
        if (isValidBitmap(originBmp)) {
            MteImageLoader.saveImageToDisk(originBmp, CloudFilterPaths.cutEffectBitmapPath, 100);
        }
        return originBmp;
    }

    /**
     * Works out four trims (left, top, right, bottom) in input-bitmap pixels and one scale;
     * mClipRectF follows the face rectangle, and blurBitmapWidth and blurBitmapHeight follow the
     * frame size, in the trimmed and scaled frame.
     */
    private static NativeBitmap cropForSingleFace(NativeBitmap blurBitmap, FaceData faceData) {

        float blurBitmapWidth = blurBitmap.getWidth();
        float blurBitmapHeight = blurBitmap.getHeight();
        Rect faceRect = faceData.getFaceRect(0, blurBitmap.getWidth(), blurBitmap.getHeight());
        RectF mClipRectF = new RectF(faceRect.left, faceRect.top, faceRect.right, faceRect.bottom);
        float faceRatio = mClipRectF.height() / blurBitmap.getHeight();
        Debug.d(TAG, faceRatio + "  人脸比例");
        float mAdjustY = 0f;
        float mAdjustX = 0f;
        float mAdjustXR = 0f;
        float mAdjustYB = 0f;
        float scale = 1f;

        // For small faces the frame is cut so about 1.3 face heights stay above the face and 1.7
        // below. Example: face height 100 with 400 above and 100 below; only the top has room, so
        // the top trim is (400 - 130) minus the 70 missing below, giving 200.
        if (faceRatio < 0.25f) {
            if (mClipRectF.top >= 1.3f * mClipRectF.height() && blurBitmapHeight - mClipRectF.bottom >= 1.7f * mClipRectF.height()) {
                // 留白兼裁剪
                mAdjustY += mClipRectF.top - 1.3f * mClipRectF.height();
                mAdjustYB += blurBitmapHeight - mClipRectF.bottom - 1.7f * mClipRectF.height();
            } else if (mClipRectF.top >= 1.3f * mClipRectF.height()) {
                // 仅留白 上空间多
                float bottomAdd = 1.7f * mClipRectF.height() - (blurBitmapHeight - mClipRectF.bottom);
                mAdjustY += (mClipRectF.top - 1.3f * mClipRectF.height()) - bottomAdd;

            } else if (blurBitmapHeight - mClipRectF.bottom >= 1.7f * mClipRectF.height()) {
                // 仅留白 下空间多
                float topAdd = 1.3f * mClipRectF.height() - mClipRectF.top;
                mAdjustYB += (blurBitmapHeight - mClipRectF.bottom - 1.7f * mClipRectF.height()) - topAdd;
            }

            blurBitmapHeight = blurBitmapHeight - mAdjustY - mAdjustYB;

            // 等比例的最小宽度 以实际人脸高度为标准
            float mOriW = Math.min(blurBitmap.getWidth(), 3 * mClipRectF.height());
            // 小于实际人脸宽度 无需缩小裁剪
            mOriW = mOriW > mClipRectF.width() ? mOriW : blurBitmapWidth;

            // The width aims at three face heights centered on the face, capped at the bitmap
            // width; if that is no wider than the face, the full width is kept.
            if (blurBitmapWidth - mClipRectF.centerX() >= mOriW / 2 && mClipRectF.centerX() >= mOriW / 2) {
                // 留白兼裁剪
                mAdjustX = mClipRectF.centerX() - mOriW / 2;
                mAdjustXR = blurBitmapWidth - mClipRectF.centerX() - mOriW / 2;
            } else if (blurBitmapWidth - mClipRectF.centerX() >= mOriW / 2) {
                // 仅留白 计算所需宽度
                mAdjustXR = blurBitmapWidth - mOriW;
            } else if (mClipRectF.centerX() >= mOriW / 2) {
                // 仅裁剪 计算所需宽度
                mAdjustX = blurBitmapWidth - mOriW;
            }

            blurBitmapWidth = blurBitmapWidth - mAdjustX - mAdjustXR;
            mClipRectF.set(mClipRectF.left - mAdjustX, mClipRectF.top - mAdjustY, mClipRectF.right - mAdjustX, mClipRectF.bottom - mAdjustY);
        }

        // 960 限制
        if (blurBitmapWidth >= 960f &&
                blurBitmapHeight >= 960f &&
                isSimilarSize(blurBitmapWidth, blurBitmapHeight)) {
            // Near-square frames with both sides at least 960 take the larger of the two ratios,
            // so the shorter side ends at 960: 1000x1040 gives 0.96 and becomes 960x998.4.
            float localScaleW = 960f / blurBitmapWidth;
            float localScaleH = 960f / blurBitmapHeight;
            scale = (localScaleW >= localScaleH ? localScaleW : localScaleH) * 1f;
            blurBitmapWidth *= scale;
            blurBitmapHeight *= scale;
            mClipRectF.set(mClipRectF.left * scale, mClipRectF.top * scale, mClipRectF.right * scale, mClipRectF.bottom * scale);
        } else {
            if (blurBitmapWidth > 960f &&
                    blurBitmapHeight > 1280f) {
                // Likewise 1200x1800 gives max(0.8, 0.711) = 0.8 and becomes 960x1440, leaving the
                // extra height to the trim below.
                float localScaleW = 960f / blurBitmapWidth;
                float localScaleH = 1280f / blurBitmapHeight;
                scale = (localScaleW >= localScaleH ? localScaleW : localScaleH) * 1f;
                blurBitmapWidth *= scale;
                blurBitmapHeight *= scale;
                mClipRectF.set(mClipRectF.left * scale, mClipRectF.top * scale, mClipRectF.right * scale, mClipRectF.bottom * scale);
            }

            // 多余宽裁掉
            if (blurBitmapWidth > 960f) {
                // Excess width is split between the sides in proportion to the margins left and
                // right of the face, and each share is divided by scale to turn it into
                // input-bitmap pixels.
                float cutW = blurBitmapWidth - 960f;
                float localAdJustX = cutW * mClipRectF.left / (mClipRectF.left + (blurBitmapWidth - mClipRectF.right));
                float localAdJustXR = cutW - localAdJustX;
                mAdjustX += localAdJustX / scale;
                mAdjustXR += localAdJustXR / scale;
                mClipRectF.set(mClipRectF.left - localAdJustX, mClipRectF.top, mClipRectF.right - localAdJustX, mClipRectF.bottom);
                blurBitmapWidth -= localAdJustX;
                blurBitmapWidth -= localAdJustXR;


            }
            // 多余高裁掉
            if (blurBitmapHeight > 1280f) {
                // Excess height is split the same way: 1440 tall with 300 above the face and 900
                // below removes 40 from the top and 120 from the bottom.
                float cutH = blurBitmapHeight - 1280f;
                float localAdJustY = cutH * mClipRectF.top / (mClipRectF.top + (blurBitmapHeight - mClipRectF.bottom));
                float localAdJustYB = cutH - localAdJustY;
                mAdjustYB += localAdJustYB / scale;
                mAdjustY += localAdJustY / scale;
                mClipRectF.set(mClipRectF.left, mClipRectF.top - localAdJustY, mClipRectF.right, mClipRectF.bottom - localAdJustY);
                blurBitmapHeight -= localAdJustY;
                blurBitmapHeight -= localAdJustYB;
            }

            if (blurBitmapHeight / 4f > blurBitmapWidth / 3f) {  // 如果H/W的比例比4:3大
                // A frame taller than 4:3 is cut back to 4:3, unless the remaining height would
                // not exceed the face height, in which case nothing is cut.
                float heightAdjust = blurBitmapHeight - blurBitmapWidth / 3f * 4f;
                if (blurBitmapHeight - heightAdjust <= mClipRectF.height())
                    heightAdjust = 0f;
                float localAdJustY = heightAdjust * mClipRectF.top / (mClipRectF.top + (blurBitmapHeight - mClipRectF.bottom));
                float localAdJustYB = heightAdjust - localAdJustY;
                mAdjustY += localAdJustY / scale;
                mAdjustYB += localAdJustYB / scale;
                mClipRectF.set(mClipRectF.left, mClipRectF.top - localAdJustY, mClipRectF.right, mClipRectF.bottom - localAdJustY);
                blurBitmapHeight -= localAdJustY;
                blurBitmapHeight -= localAdJustYB;
            }

        }


        if (mAdjustY != 0 || mAdjustYB != 0 || mAdjustX != 0 || mAdjustXR != 0 || scale != 1) {
            Rect mRegion = new Rect((int) mAdjustX, (int) mAdjustY, (int) (blurBitmap.getWidth() - mAdjustXR),
                    (int) (blurBitmap.getHeight() - mAdjustYB));
            // region根据scale缩放考虑
            float detectScale = (float) faceData.getDetectWidth() / blurBitmap.getWidth();
            ImageEditProcessor.cut(blurBitmap, mRegion);
            // The region is in bitmap pixels; multiplying by detection width over bitmap width
            // moves it into the face data's own coordinates before the face data is cut.
            MTFaceUtils.cutFaceData(faceData, new Rect((int) (mRegion.left * detectScale), (int) (mRegion.top * detectScale),
                    (int) (mRegion.right * detectScale), (int) (mRegion.bottom * detectScale)));
            if (scale != 1) {
                MTFaceUtils.scaleFaceData(faceData, scale);
                NativeBitmap resizeBitmap = blurBitmap.scale((int) (blurBitmap.getWidth() * scale), (int) (blurBitmap.getHeight() * scale));
                blurBitmap.recycle();
                blurBitmap = resizeBitmap;
            }
        }

        detectAndStore(blurBitmap, faceData, false);

        File cacheFile = new File(CloudFilterPaths.cacheDir);
        if (!cacheFile.exists()) cacheFile.mkdirs();
        if (isValidBitmap(blurBitmap)) {
            MteImageLoader.saveImageToDisk(blurBitmap, CloudFilterPaths.cutEffectBitmapPath, 100);
        }
        return blurBitmap;
    }

    private static boolean isSimilarSize(float width, float height) {
        // Within 5% either way: for width 1000, heights from 950 to 1050 count as similar.
        return 0.95f * width <= height && height <= 1.05f * width;
    }

    public static int checkFaceSize(FaceData faceData, NativeBitmap blurBitmap) {
        if (faceData == null) {
            return -1;
        }

        detectAndStore(blurBitmap, faceData, true);
        final int faceCount = faceData.getFaceCount();
        NativeBitmap result;
        if (faceCount > 1) {
            result = downscaleForMultiFace(blurBitmap, faceData);
        } else {
            result = cropForSingleFace(blurBitmap, faceData);
        }
        int width = result.getWidth();
        int height = result.getHeight();
        if (!result.isRecycled()) {
            result.recycle();
        }
        // Returns -1 without face data, 1 when either side of the prepared picture is under 600
        // pixels, else 0; the prepared bitmap is recycled once its size is read.
        return (width < 600 || height < 600) ? 1 : 0;
    }

    /**
     * Runs InterPoint on the bitmap and face data, then stores faceData.copy() and that InterPoint
     * in the cut fields when multiFace is true, in the origin fields otherwise.
     */
    private static void detectAndStore(NativeBitmap bitmap, FaceData faceData, boolean multiFace) {
        InterPoint interPoint = new InterPoint();
        interPoint.run(bitmap, faceData);
        if (multiFace) {
            FilterState.SessionData.cutFaceData = faceData.copy();
            FilterState.SessionData.cutPoint = interPoint;
        } else {
            FilterState.SessionData.originFaceData = faceData.copy();
            FilterState.SessionData.originPoint = interPoint;
        }
    }

    private static boolean isValidBitmap(NativeBitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }
}
