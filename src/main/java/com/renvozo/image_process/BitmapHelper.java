package com.renvozo.image_process;

import android.graphics.Bitmap;

import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.types.NativeBitmap;

/**
 * Checks, sizes and saves the pictures of the image pipeline.
 */
public class BitmapHelper {

    public static boolean isAvailable(NativeBitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public static boolean isAvailable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public static boolean isValid(NativeBitmap bitmap) {
        return isAvailable(bitmap);
    }

    public static boolean isValid(Bitmap bitmap) {
        return isAvailable(bitmap);
    }

    public static boolean isUsable(Bitmap bitmap) {
        return isAvailable(bitmap);
    }

    public static boolean isAvailableBitmap(NativeBitmap bitmap) {
        return isAvailable(bitmap);
    }

    public static void recycle(NativeBitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Writes the picture to path: a PNG for a .png path, a JPEG otherwise. Registering the file
     * in the media store is left to the caller.
     */
    public static boolean saveBitmap(NativeBitmap bitmap, String path, boolean addToMediaStore) {
        return isAvailable(bitmap) && MteImageLoader.saveImageToDisk(bitmap, path, 100);
    }

    public static boolean saveToFile(NativeBitmap bitmap, String path, boolean recycle) {
        boolean saved = saveBitmap(bitmap, path, false);
        if (recycle) {
            recycle(bitmap);
        }
        return saved;
    }

    /**
     * The size of a width x height picture scaled down, keeping its ratio, to fit in
     * maxWidth x maxHeight; a picture that fits already keeps its size.
     */
    public static int[] fitSize(int width, int height, int maxWidth, int maxHeight) {
        if (width <= 0 || height <= 0) {
            return new int[]{0, 0};
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
        return new int[]{Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale))};
    }

    public static int[] fitSize(NativeBitmap bitmap, int maxWidth, int maxHeight) {
        return bitmap != null ? fitSize(bitmap.getWidth(), bitmap.getHeight(), maxWidth, maxHeight) : new int[]{0, 0};
    }

    public static int[] computeFitSize(NativeBitmap bitmap, int maxWidth, int maxHeight) {
        return fitSize(bitmap, maxWidth, maxHeight);
    }

    public static int[] calculateFitSize(NativeBitmap bitmap, int maxWidth, int maxHeight) {
        return fitSize(bitmap, maxWidth, maxHeight);
    }

    public static int[] computeScaledSize(NativeBitmap bitmap, int maxWidth, int maxHeight) {
        return fitSize(bitmap, maxWidth, maxHeight);
    }

    public static int[] computePreviewSize(NativeBitmap bitmap, int maxWidth, int maxHeight) {
        return fitSize(bitmap, maxWidth, maxHeight);
    }

    public static int[] calculateScaledSize(NativeBitmap bitmap, int maxWidth, int maxHeight) {
        return fitSize(bitmap, maxWidth, maxHeight);
    }

    public static int[] calculateScaledSize(int width, int height, int maxWidth, int maxHeight) {
        return fitSize(width, height, maxWidth, maxHeight);
    }

    /** A copy of the picture at width x height. */
    public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height, boolean filter, boolean recycleSource) {
        if (!isAvailable(bitmap)) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width)), Math.max(1, Math.round(height)), filter);
        if (recycleSource && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
