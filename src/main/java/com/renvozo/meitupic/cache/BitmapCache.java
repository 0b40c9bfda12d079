/*
 * Holds one process-wide Bitmap in a mutable static field, which starts as null.
 */
package com.renvozo.meitupic.cache;

import android.graphics.Bitmap;

/**
 * 图片缓存类
 */
public class BitmapCache {
    public static Bitmap bitmap;
}
