/*
 * Builds a fixed temp image path and timestamped JPEG names, registers saved images with the media
 * store, and decodes images scaled down. Each decode makes two passes over the file. The first
 * reads only the dimensions, and the second decodes pixels with an inSampleSize from
 * calculateInSampleSize or computeSampleSize. Exceptions, and OutOfMemoryError on the second pass,
 * are printed and leave a null result.
 */
package com.renvozo.meitupic.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.renvozo.library.uxkit.util.o.MediaStoreHelper;
import com.renvozo.library.uxkit.util.o.StorageUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 提供了图片分享保存所需的方法，如临时图片等文件路径的生成、图片预览等
 */
public class BitmapFileUtils {
    public static String getTempImagePath() {
        // Every call ensures the hidden temp directory exists and returns the same path, temp.jpg,
        // inside it.
        StorageUtil.ensureDirExists(StorageUtil.hiddenTempDir);
        return StorageUtil.hiddenTempDir + "/" + "temp.jpg";
    }


    public static String generateBaseFileName() {
        // The timestamp has second resolution, so names generated within the same second are
        // identical.
        return  "MTXX_" + DateFormatter.formatTimestamp(System.currentTimeMillis());
    }

    public static String generateOriginalFileName() {
        return generateBaseFileName() + "_org.jpg";
    }

    public static String generateJpgFileName() {
        return generateBaseFileName() + ".jpg";
    }

    public static String generateShareFileName() {
        return generateBaseFileName() + "_share.jpg";
    }

    /*
        @ filepath 输入当前image路径
        @ context
     */
    public static void notifyMediaScanned(String filepath, Context context) {
        // The image is first inserted into the media store and then scanned.
        MediaStoreHelper.insertImage(filepath, context);
        MediaStoreHelper.scanFile(filepath, context);
    }

    public static Bitmap decodeSampledBitmap(String path, int maxPrevWith, int maxPrevHeight) {
        Bitmap bm = null;
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // In this pass decodeStream returns no bitmap and only fills outWidth and outHeight.
            // If the file can't be read, both stay 0 and the sample size comes out as 1.
            options.inJustDecodeBounds = true;
            InputStream fis = null;

            try {
                fis = new FileInputStream(path);
                bm = BitmapFactory.decodeStream(fis, null, options);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // 计算得到适合的Bitmap缩放规则
            int suitableScale = calculateInSampleSize(options, maxPrevWith, maxPrevHeight);

            // 加载图像时缩放
            options.inSampleSize = suitableScale;
            options.inJustDecodeBounds = false;

            try {
                // A fresh stream is opened because the bounds pass has already read the first one.
                fis = new FileInputStream(path);
                bm = BitmapFactory.decodeStream(fis, null, options);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError o) {
                o.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        // Null for an empty path, a missing or undecodable file, or an out-of-memory decode.
        return bm;
    }

    public static Bitmap decodeBitmapWithMaxPixels(String path, int width, int height) {
        Bitmap bm = null;
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream fis = null;

            try {
                fis = new FileInputStream(path);
                bm = BitmapFactory.decodeStream(fis, null, options);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The pixel budget is width times height, and the minimum side is ignored. For a
            // 4000x3000 file and 1000x1000 this gives a sample size of 4, which decodes to
            // 1000x750.
            options.inSampleSize = computeSampleSize(options, -1, width * height);
            options.inJustDecodeBounds = false;

            try {
                fis = new FileInputStream(path);
                bm = BitmapFactory.decodeStream(fis, null, options);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError o) {
                o.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bm;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int outHeight = options.outHeight;
        final int outWidth = options.outWidth;
        int inSampleSize = 1;

        // Doubling continues only while both halved sides still exceed the request. For 4000x3000
        // and 1000x1000: halves are 2000x1500, size 1 becomes 2, then 750 is not above 1000, so
        // the result is 2 and decodes to 2000x1500.
        if (outHeight > reqHeight || outWidth > reqWidth) {
            // 以一半尺寸为基准，逐步将采样率翻倍
            final int halfHeight = outHeight / 2;
            final int halfWidth = outWidth / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 根据图片的尺寸、最小边长和最大像素数计算采样率。
     * 估算值不大于8时取不小于它的2的幂，否则向上取8的倍数。
     *
     * @param options   图片解析选项
     * @param minSideLength 图片的最小边，为-1时忽略
     * @param maxNumOfPixels 图片的最大分辨率（高度 * 宽度），
     *                       为-1时忽略
     */
    public static int computeSampleSize(BitmapFactory.Options options,
                                        int minSideLength, int maxNumOfPixels) {
        int initialSize = estimateSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        // Small estimates round up to a power of two (5 gives 8, and 0 or 1 gives 1). Larger ones
        // round up to a multiple of 8 (11 gives 16).
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }


    private static int estimateSampleSize(BitmapFactory.Options options,
                                          int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // For example, 4000x3000 with a budget of 1,000,000 pixels gives ceil(sqrt(12)), which is
        // 4.
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // Without a minimum side the upper bound is fixed at 128. Otherwise it is the largest
        // factor that keeps both sides at least minSideLength.
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));

        // When the two limits conflict, the pixel budget wins and can exceed 128.
        if (upperBound < lowerBound) {
            // 上下界没有重叠区间时返回下界
            return lowerBound;
        }

        // With only a pixel budget the lower bound is used, and with a minimum side the upper
        // bound is used.
        if ((maxNumOfPixels == -1) &&
                (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
}
