package com.renvozo.image_process;

import android.graphics.Bitmap;
import android.util.SparseArray;

/**
 * Keeps the Android bitmaps decoded for cache indexes, keyed by their native bitmap's hash code.
 */
public class BitmapCache {

    private static final BitmapCache INSTANCE = new BitmapCache();

    private final SparseArray<Bitmap> bitmaps = new SparseArray<>();

    public static BitmapCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(Bitmap bitmap, int key) {
        if (bitmap != null) {
            bitmaps.put(key, bitmap);
        }
    }

    public synchronized Bitmap get(int key) {
        return bitmaps.get(key);
    }

    public synchronized void remove(int key) {
        bitmaps.remove(key);
    }
}
