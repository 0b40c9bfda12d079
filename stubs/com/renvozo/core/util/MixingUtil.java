package com.renvozo.core.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.renvozo.core.types.NativeBitmap;

/**
 * Stand-in for the maker's image mixing (image SDK), on android.graphics.
 */
public class MixingUtil {

    /** Blends src over dst with the given opacity (0..1), in place in dst. */
    public static void alphaMix(NativeBitmap dst, NativeBitmap src, float alpha) {
        Bitmap d = dst != null ? dst.bitmap() : null;
        Bitmap s = src != null ? src.bitmap() : null;
        if (d == null || s == null) {
            return;
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(Math.round(Math.max(0f, Math.min(1f, alpha)) * 255));
        new Canvas(d).drawBitmap(s, null, new Rect(0, 0, d.getWidth(), d.getHeight()), paint);
    }

    /**
     * Blends src over dst where the mask is opaque (the mask's alpha, times the given opacity), in
     * place in dst.
     */
    public static void mixingWidthMask(NativeBitmap src, NativeBitmap dst, Bitmap mask, float alpha) {
        Bitmap d = dst != null ? dst.bitmap() : null;
        Bitmap s = src != null ? src.bitmap() : null;
        if (d == null || s == null || mask == null || mask.isRecycled()) {
            return;
        }
        Rect frame = new Rect(0, 0, d.getWidth(), d.getHeight());
        Bitmap layer = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(layer);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(mask, null, frame, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(s, null, frame, paint);
        Paint mix = new Paint(Paint.FILTER_BITMAP_FLAG);
        mix.setAlpha(Math.round(Math.max(0f, Math.min(1f, alpha)) * 255));
        new Canvas(d).drawBitmap(layer, 0, 0, mix);
        layer.recycle();
    }
}
