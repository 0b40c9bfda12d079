package com.renvozo.core.processor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.types.NativeBitmap;

/**
 * Stand-in for the maker's geometry processor (image SDK), on android.graphics: cropping and
 * EXIF turning are done for real; the vertical stretch (a deformation effect) leaves the picture
 * as it is.
 */
public class ImageEditProcessor {

    /** Crops the picture in place to rect (pixels), clipped to the picture. */
    public static boolean cut(NativeBitmap image, Rect rect) {
        Bitmap bitmap = image != null ? image.bitmap() : null;
        if (bitmap == null || rect == null) {
            return false;
        }
        Rect clip = new Rect(rect);
        if (!clip.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || clip.isEmpty()) {
            return false;
        }
        image.setImage(Bitmap.createBitmap(bitmap, clip.left, clip.top, clip.width(), clip.height()));
        return true;
    }

    /**
     * Turns the picture upright by its EXIF orientation, then crops it to clipBox, given in 0..1
     * of the upright picture (or in its pixels when it reaches beyond 1).
     */
    public static boolean cutWithExif(NativeBitmap image, RectF clipBox, int exifOrientation) {
        Bitmap bitmap = image != null ? image.bitmap() : null;
        if (bitmap == null) {
            return false;
        }
        Matrix matrix = MteImageLoader.orientationMatrix(exifOrientation);
        if (!matrix.isIdentity()) {
            image.setImage(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        }
        if (clipBox == null) {
            return true;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        boolean relative = clipBox.right <= 1f && clipBox.bottom <= 1f;
        return cut(image, relative
                ? new Rect(Math.round(clipBox.left * w), Math.round(clipBox.top * h), Math.round(clipBox.right * w), Math.round(clipBox.bottom * h))
                : new Rect(Math.round(clipBox.left), Math.round(clipBox.top), Math.round(clipBox.right), Math.round(clipBox.bottom)));
    }

    public static boolean stretchVerticle(NativeBitmap image, float centerX, float centerY, float strength) {
        return true;
    }
}
