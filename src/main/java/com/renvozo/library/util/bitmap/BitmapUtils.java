/*
 * Measures, decodes, resizes, crops, saves and encodes Android bitmaps. Size queries decode bounds
 * only, so no pixels are allocated. Sampled loading passes those bounds to computeSampleSize,
 * which picks a power-of-two inSampleSize that keeps the result at least the requested size.
 * loadScaledBitmap then finishes with an exact scale and recycles the sampled intermediate. Most
 * methods return null, false or {0, 0} instead of throwing when input is null, recycled or cannot
 * be decoded.
 */
package com.renvozo.library.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Base64;

import com.renvozo.library.util.asset.StreamSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 位图工具: 可用性判断、按尺寸采样解码、缩放、裁剪、保存.
 */
public class BitmapUtils {

    /**
     * A recycled or zero-sized bitmap counts as unavailable, and scale, crop, saveBitmap and
     * loadScaledBitmap all stop early on it.
     */
    public static boolean isAvailable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 图片文件的宽高 {width, height}; 读不出时返回 null.
     */
    public static int[] getImageSize(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // When decoding fails the bounds stay non-positive, so this one check covers a missing
        // file and non-image data alike.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * 图片等比缩小到 maxWidth x maxHeight 以内后的宽高(不放大); 读不出时为 {0, 0}.
     */
    public static int[] getScaledImageSize(int maxWidth, int maxHeight, String path) {
        int[] size = getImageSize(path);
        if (size == null) {
            return new int[]{0, 0};
        }
        // The ratio is capped at 1, so small images are never enlarged. Example: 4000x3000 into
        // 1000x1000 gives min(0.25, 0.333) = 0.25, so the result is 1000x750.
        float ratio = Math.min(1f, Math.min((float) maxWidth / size[0], (float) maxHeight / size[1]));
        // Each side is kept at least 1 pixel, so a very thin image cannot round down to zero.
        return new int[]{Math.max(1, Math.round(size[0] * ratio)), Math.max(1, Math.round(size[1] * ratio))};
    }

    /**
     * 图片的 EXIF 方向值(1-8), 无 EXIF 时为 0.
     */
    public static int readOrientation(String path) {
        try {
            return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * 2 的幂采样率: 采样后宽高仍不小于 reqWidth x reqHeight.
     */
    static int computeSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        // A non-positive requested size means no subsampling.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sampleSize;
        }
        // Doubles while the next halving still meets both requested sides. Example: 4000x3000 for
        // 1000x700 accepts 2 (2000x1500) and 4 (1000x750), then stops because 8 gives 500x375, so
        // the result is 4.
        while (width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public static Bitmap loadBitmap(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * 按采样解码, 结果约为原图缩小到不小于 reqWidth x reqHeight 的尺寸.
     */
    public static Bitmap loadBitmap(String path, int reqWidth, int reqHeight) {
        return decodeSampled(path, Bitmap.Config.ARGB_8888, reqWidth, reqHeight);
    }

    /**
     * 从 source 采样解码(流打开两次: 先读尺寸, 再解码); 打不开或解不出时返回 null.
     */
    public static Bitmap loadBitmap(Context context, StreamSource source, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The source must give a fresh stream on each call, because this first stream is fully
            // consumed by the bounds pass. Each stream is closed in finally even if decoding
            // throws.
            InputStream in = source.openStream(context);
            if (in == null) {
                return null;
            }
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            // Must be cleared, or the second decode would again return only bounds and no bitmap.
            options.inJustDecodeBounds = false;
            options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
            in = source.openStream(context);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decodeSampled(String path, Bitmap.Config config, int reqWidth, int reqHeight) {
        int[] size = getImageSize(path);
        if (size == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Because the sample size is a power of two, the decoded bitmap is at least the requested
        // size but can be up to nearly twice it. That is why loadScaledBitmap scales afterwards.
        options.inSampleSize = computeSampleSize(size[0], size[1], reqWidth, reqHeight);
        options.inPreferredConfig = config;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 解码并等比缩小到 maxWidth x maxHeight 以内.
     */
    public static Bitmap loadScaledBitmap(String path, int maxWidth, int maxHeight) {
        return loadScaledBitmap(path, Bitmap.Config.ARGB_8888, maxWidth, maxHeight);
    }

    public static Bitmap loadScaledBitmap(String path, Bitmap.Config config, int maxWidth, int maxHeight) {
        Bitmap bitmap = decodeSampled(path, config, maxWidth, maxHeight);
        // Null results, and bitmaps already within the bounds, are returned as they are, which
        // avoids an extra copy.
        if (!isAvailable(bitmap) || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
            return bitmap;
        }
        // Fits the bitmap inside the bounds and recycles the sampled intermediate, which callers
        // never see.
        return scale(bitmap, maxWidth, maxHeight, true, true);
    }

    public static Bitmap decodeStream(InputStream in) {
        return in == null ? null : BitmapFactory.decodeStream(in);
    }

    /**
     * 缩放到 width x height; keepRatio 时等比放入该范围. recycleSource 时回收原图(结果不同于原图时).
     */
    public static Bitmap scale(Bitmap src, float width, float height, boolean keepRatio, boolean recycleSource) {
        if (!isAvailable(src) || width <= 0 || height <= 0) {
            return null;
        }
        float w = width;
        float h = height;
        if (keepRatio) {
            // The smaller of the two axis ratios wins, so the image fits inside both bounds.
            // Example: 800x600 into 400x400 uses 0.5 and gives 400x300.
            float ratio = Math.min(width / src.getWidth(), height / src.getHeight());
            w = src.getWidth() * ratio;
            h = src.getHeight() * ratio;
        }
        Bitmap result = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(w)), Math.max(1, Math.round(h)), true);
        // createScaledBitmap can return src itself when the size does not change. Recycling it in
        // that case would destroy the result.
        if (recycleSource && result != src) {
            src.recycle();
        }
        return result;
    }

    public static Bitmap crop(Bitmap src, int x, int y, int width, int height) {
        if (!isAvailable(src)) {
            return null;
        }
        // Clamps the origin into the bitmap and the size to what remains, with a minimum of 1, so
        // createBitmap gets no out-of-range arguments. Example: on a 100x100 bitmap, x=90 with
        // width=50 crops 10 pixels wide.
        x = Math.max(0, Math.min(x, src.getWidth() - 1));
        y = Math.max(0, Math.min(y, src.getHeight() - 1));
        width = Math.max(1, Math.min(width, src.getWidth() - x));
        height = Math.max(1, Math.min(height, src.getHeight() - y));
        return Bitmap.createBitmap(src, x, y, width, height);
    }

    /**
     * 保存到 path(自动建上级目录), 成功返回 true.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (!isAvailable(bitmap) || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the directory cannot be made, opening the stream below throws an IOException, and
            // the method returns false.
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality is fixed at 100. The stream is closed in finally whether compress succeeds
            // or throws.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * JPEG 编码后的 Base64 文本(不换行).
     */
    public static String toBase64(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
