package com.renvozo.core.types;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the maker's native bitmap wrapper (image SDK): an ARGB_8888
 * android.graphics.Bitmap held in Java; nativeInstance() is a unique non-zero handle.
 */
public class NativeBitmap {

    private static final AtomicLong sNextInstance = new AtomicLong(1);

    private final long mInstance = sNextInstance.getAndIncrement();
    private Bitmap mBitmap;
    private boolean mRecycled;

    private NativeBitmap() {
    }

    public static NativeBitmap createBitmap() {
        return new NativeBitmap();
    }

    public static NativeBitmap createBitmap(int width, int height) {
        NativeBitmap nb = new NativeBitmap();
        if (width > 0 && height > 0) {
            nb.mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return nb;
    }

    /** Wraps a copy of the given bitmap. */
    public static NativeBitmap createBitmap(Bitmap bitmap) {
        NativeBitmap nb = new NativeBitmap();
        nb.setImage(bitmap);
        return nb;
    }

    /** Draws src scaled into dst; an empty dst takes src's size. */
    public static void drawBitmap(Bitmap src, NativeBitmap dst) {
        if (src == null || src.isRecycled() || dst == null) {
            return;
        }
        synchronized (dst) {
            if (dst.mBitmap == null || dst.mBitmap.isRecycled()) {
                dst.mBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(dst.mBitmap);
            canvas.drawBitmap(src, null, new Rect(0, 0, dst.mBitmap.getWidth(), dst.mBitmap.getHeight()),
                    new Paint(Paint.FILTER_BITMAP_FLAG));
        }
    }

    public static void drawBitmap(NativeBitmap src, NativeBitmap dst) {
        if (src != null && src != dst) {
            drawBitmap(src.bitmap(), dst);
        }
    }

    /** The held bitmap itself (no copy), or null. */
    public synchronized Bitmap bitmap() {
        return mRecycled ? null : mBitmap;
    }

    public long nativeInstance() {
        return mInstance;
    }

    public synchronized int getWidth() {
        Bitmap b = bitmap();
        return b != null ? b.getWidth() : 0;
    }

    public synchronized int getHeight() {
        Bitmap b = bitmap();
        return b != null ? b.getHeight() : 0;
    }

    /** A copy of the picture, or null when empty. */
    public synchronized Bitmap getImage() {
        Bitmap b = bitmap();
        return b != null ? b.copy(Bitmap.Config.ARGB_8888, true) : null;
    }

    /** A copy of the picture scaled to width x height, or null when empty. */
    public synchronized Bitmap getImage(int width, int height) {
        Bitmap b = bitmap();
        if (b == null || width <= 0 || height <= 0) {
            return null;
        }
        if (b.getWidth() == width && b.getHeight() == height) {
            return b.copy(Bitmap.Config.ARGB_8888, true);
        }
        return Bitmap.createScaledBitmap(b, width, height, true);
    }

    /** Replaces the picture with a copy of the given one. */
    public synchronized void setImage(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        mRecycled = false;
    }

    public synchronized NativeBitmap copy() {
        NativeBitmap nb = new NativeBitmap();
        Bitmap b = bitmap();
        if (b != null) {
            nb.mBitmap = b.copy(Bitmap.Config.ARGB_8888, true);
        }
        return nb;
    }

    public synchronized NativeBitmap scale(int width, int height) {
        NativeBitmap nb = new NativeBitmap();
        Bitmap b = bitmap();
        if (b != null && width > 0 && height > 0) {
            nb.mBitmap = Bitmap.createScaledBitmap(b, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        }
        return nb;
    }

    public synchronized void recycle() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        mRecycled = true;
    }

    public synchronized boolean isRecycled() {
        return mRecycled;
    }
}
