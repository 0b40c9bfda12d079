/*
 * Process-wide singleton LRU cache of bitmaps keyed by file path.
 */
package com.renvozo.meitupic.materialcenter.core.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 文字气泡背景图缓存，按路径存取
 */
public class BackgroundBitmapCache {
    private static final BackgroundBitmapCache instance = new BackgroundBitmapCache();

    /**
     * Capacity is 8 MB counted in bitmap bytes via sizeOf; e.g. a 1024x1024 ARGB_8888 bitmap takes
     * 4 MB, so only two such fit before the least recently used is evicted.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static BackgroundBitmapCache getInstance() {
        return instance;
    }

    public Bitmap get(String path) {
        return cache.get(path);
    }

    public void put(Bitmap bitmap, String path) {
        cache.put(path, bitmap);
    }

    public void remove(String path) {
        cache.remove(path);
    }
}
