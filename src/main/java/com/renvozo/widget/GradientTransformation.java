/*
 * Glide bitmap transformation that paints a vertical linear gradient over the bottom band of the
 * image. The gradient runs from the configured color at the bottom edge to a fully transparent
 * version of that color GRADIENT_HEIGHT pixels higher. It is drawn straight onto the incoming
 * bitmap, which is then returned. equals, hashCode and updateDiskCacheKey depend only on the
 * color, so Glide treats two instances with the same color as the same transformation for memory
 * and disk caching.
 */
package com.renvozo.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;
import com.renvozo.library.util.device.DensityUtil;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide渐变层变换类，使底部一部分显示为渐变透明
 */
public class GradientTransformation extends BitmapTransformation {

    private static final byte[] ID_BYTES = "com.mt.mtxx.GradientTransformation".getBytes(CHARSET);
    private static final int GRADIENT_HEIGHT = DensityUtil.dip2px(140.0F);
    private int color;

    public GradientTransformation(int color) {
        this.color = color;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
            int outWidth, int outHeight) {
        // Keeps the RGB of color but sets alpha to 0, so the fade goes to transparent in the same
        // hue rather than toward transparent black.
        int transparentColor = Color.argb(0, Color.red(this.color), Color.green(this.color),
                Color.blue(this.color));
        Bitmap bitmap = toTransform;
        Canvas c = new Canvas(bitmap);
        Paint p = new Paint();
        int endY = bitmap.getHeight();
        // Example: a height of 1000 with GRADIENT_HEIGHT 280 gives startY 720, so the rect covers
        // rows 720 to 1000, opaque at the bottom and transparent at 720. A bitmap shorter than
        // GRADIENT_HEIGHT makes startY negative, so only the lower part of the ramp is visible.
        int startY = endY - GRADIENT_HEIGHT;
        LinearGradient shader = new LinearGradient(0, endY, 0, startY, color, transparentColor,
                Shader.TileMode.CLAMP);
        p.setShader(shader);
        c.drawRect(0, startY, bitmap.getWidth(), bitmap.getHeight(), p);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GradientTransformation) {
            GradientTransformation other = (GradientTransformation) o;
            return color == other.color;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode("com.mt.mtxx.GradientTransformation".hashCode(), Util.hashCode(color));
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Writes the color as four big-endian bytes after the ID bytes, so each color gets its own
        // disk cache key.
        messageDigest.update(ByteBuffer.allocate(4).putInt(color).array());
    }
}
