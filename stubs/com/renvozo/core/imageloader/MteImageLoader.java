/*
 * Both loaders read the bounds first, choose a power-of-two sample size, decode a mutable
 * ARGB_8888 bitmap, then finish() applies one matrix that shrinks the long side to maxSide and
 * turns or mirrors it by the EXIF orientation, and hands it to NativeBitmap.createBitmap before
 * recycling the Android bitmaps. A maxSide of zero or less keeps the full size, undecodable input
 * gives null, and the fourth boolean is not read.
 */
package com.renvozo.core.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.renvozo.core.types.NativeBitmap;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the maker's image loader (image SDK), on BitmapFactory: decodes with sampling,
 * scales the long side down to maxSide and turns the picture by its EXIF orientation.
 */
public class MteImageLoader {

    public static NativeBitmap loadImageFromFileToNativeBitmap(String path, int maxSide) {
        return loadImageFromFileToNativeBitmap(path, maxSide, true, false);
    }

    /**
     * @param autoRotate turn the picture upright by its EXIF orientation
     * @return the picture, or null when the file can't be decoded
     */
    public static NativeBitmap loadImageFromFileToNativeBitmap(String path, int maxSide, boolean autoRotate, boolean unused) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decodeFile(path, bounds);
        BitmapFactory.Options options = decodeOptions(bounds, maxSide);
        if (options == null) {
            return null;
        }
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        if (autoRotate) {
            try {
                orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                // not a picture with EXIF data
            }
        }
        return finish(decodeFile(path, options), maxSide, orientation);
    }

    public static NativeBitmap loadImageFromMemoryToNativeBitmap(byte[] data, int maxSide, boolean autoRotate, boolean unused) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        BitmapFactory.Options options = decodeOptions(bounds, maxSide);
        if (options == null) {
            return null;
        }
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        if (autoRotate) {
            try {
                orientation = new ExifInterface(new ByteArrayInputStream(data)).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                // not a picture with EXIF data
            }
        }
        return finish(BitmapFactory.decodeByteArray(data, 0, data.length, options), maxSide, orientation);
    }

    /** Writes a PNG for a .png path, a JPEG of the given quality otherwise. */
    public static boolean saveImageToDisk(NativeBitmap image, String path, int quality) {
        Bitmap bitmap = image != null ? image.bitmap() : null;
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static BitmapFactory.Options decodeOptions(BitmapFactory.Options bounds, int maxSide) {
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;
        options.inSampleSize = 1;
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        // The sample size doubles while the halved long side still reaches maxSide. For example,
        // 4000 px with maxSide 1000 gives 2, then 4 (1000 ≥ 1000), and stops before 8 (500), so
        // the decode is 1000 px and finish() adds no scale.
        while (maxSide > 0 && longSide / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        return options;
    }

    private static NativeBitmap finish(Bitmap decoded, int maxSide, int orientation) {
        if (decoded == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        int longSide = Math.max(decoded.getWidth(), decoded.getHeight());
        if (maxSide > 0 && longSide > maxSide) {
            float scale = (float) maxSide / longSide;
            matrix.postScale(scale, scale);
        }
        matrix.postConcat(orientationMatrix(orientation));
        Bitmap result = matrix.isIdentity() ? decoded
                : Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        NativeBitmap nativeBitmap = NativeBitmap.createBitmap(result);
        if (result != decoded) {
            result.recycle();
        }
        decoded.recycle();
        return nativeBitmap;
    }

    /** The turn and mirror that bring an EXIF-oriented picture upright. */
    public static Matrix orientationMatrix(int orientation) {
        Matrix m = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                m.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                m.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                m.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                m.setRotate(90);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                m.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                m.setRotate(-90);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                m.setRotate(-90);
                break;
            default:
                break;
        }
        return m;
    }
}
