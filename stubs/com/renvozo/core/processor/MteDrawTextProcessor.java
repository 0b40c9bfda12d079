package com.renvozo.core.processor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.renvozo.core.types.NativeBitmap;

/**
 * Stand-in for the maker's text compositing (image SDK), on android.graphics: the text picture is
 * multiplied onto the picture, centred at (centerX, centerY), scaled and turned by angle degrees.
 */
public class MteDrawTextProcessor {

    public static boolean drawTextWithMultiply(Bitmap image, Bitmap text, int centerX, int centerY, float scale, float angle) {
        if (image == null || image.isRecycled() || !image.isMutable() || text == null || text.isRecycled()) {
            return false;
        }
        Canvas canvas = new Canvas(image);
        canvas.translate(centerX, centerY);
        canvas.rotate(angle);
        canvas.scale(scale, scale);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(text, -text.getWidth() / 2f, -text.getHeight() / 2f, paint);
        return true;
    }

    public static boolean drawTextWithMultiply(NativeBitmap image, Bitmap text, int centerX, int centerY, float scale, float angle) {
        return image != null && drawTextWithMultiply(image.bitmap(), text, centerX, centerY, scale, angle);
    }
}
