package com.renvozo.core.processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.renvozo.core.MteApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the maker's frame compositing (image SDK), on android.graphics: the frame picture
 * (a file, or "assets/..." in the app's assets) is stretched over the picture and multiplied
 * onto it.
 */
public class MteImageFrameProcessor {

    /**
     * @param rotateMode 1: the frame picture is turned a quarter when its orientation differs
     *                   from the picture's; otherwise it is used as it is
     */
    public static boolean drawColorFrame(Bitmap image, String framePath, int rotateMode) {
        if (image == null || image.isRecycled() || !image.isMutable() || framePath == null) {
            return false;
        }
        Bitmap frame = decode(framePath);
        if (frame == null) {
            return false;
        }
        if (rotateMode == 1 && (frame.getWidth() > frame.getHeight()) != (image.getWidth() > image.getHeight())) {
            Matrix matrix = new Matrix();
            matrix.setRotate(90);
            frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        new Canvas(image).drawBitmap(frame, null, new Rect(0, 0, image.getWidth(), image.getHeight()), paint);
        frame.recycle();
        return true;
    }

    private static Bitmap decode(String path) {
        if (path.startsWith("assets/")) {
            Context context = MteApplication.getInstance().getContext();
            if (context == null) {
                return null;
            }
            try (InputStream in = context.getAssets().open(path.substring("assets/".length()))) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
        }
        try (InputStream in = new java.io.FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
