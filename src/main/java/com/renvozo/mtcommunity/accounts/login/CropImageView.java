/*
 * Shows a bitmap under a centred square crop area, lets the host drive dragging and pinch zooming,
 * and renders the square's contents to a new bitmap. One Matrix maps bitmap pixels to view
 * coordinates: setImage sets it, drag and zoom change it, keepCropCovered corrects it, and onDraw
 * and cropBitmap both draw through it. The view does not read touch events itself, so callers must
 * call onTouchDown before drag, onPointerDown before zoom, and finishDrag or finishZoom
 * afterwards.
 */
package com.renvozo.mtcommunity.accounts.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 头像裁剪视图：图片可拖动、双指缩放，裁剪框为居中的正方形
 */
public class CropImageView extends View {
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF cropRect = new RectF();
    private Bitmap bitmap;
    private float lastX;
    private float lastY;
    private float startDistance;
    /**
     * Copy of the matrix taken when the second finger goes down; zoom rebuilds from it on every
     * move so scale factors do not compound.
     */
    private final Matrix startMatrix = new Matrix();

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows bitmap so that it covers the crop square, centred in the view.
     */
    public void setImage(Activity activity, int width, int height, Bitmap bitmap) {
        this.bitmap = bitmap;
        float side = Math.min(width, height);
        cropRect.set((width - side) / 2f, (height - side) / 2f, (width + side) / 2f, (height + side) / 2f);
        // Fits the shorter bitmap side to the square: a 1080x1920 view gives side 1080, and a
        // 400x300 bitmap gets scale 3.6, shown at 1440x1080.
        float scale = side / Math.min(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * scale / 2f,
                cropRect.centerY() - bitmap.getHeight() * scale / 2f);
        invalidate();
    }

    /**
     * The part of the picture inside the crop square, as a size x size bitmap.
     */
    public Bitmap cropBitmap(int size) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Drawing is translated, then scaled, so cropRect's top-left lands at 0,0 and its width
        // fills size pixels.
        float scale = size / cropRect.width();
        canvas.scale(scale, scale);
        canvas.translate(-cropRect.left, -cropRect.top);
        canvas.drawBitmap(bitmap, matrix, paint);
        return result;
    }

    public void onTouchDown(MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();
    }

    public void onPointerDown(MotionEvent event) {
        startDistance = distance(event);
        startMatrix.set(matrix);
    }

    public void drag(MotionEvent event) {
        matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
        lastX = event.getX();
        lastY = event.getY();
        invalidate();
    }

    public void zoom(MotionEvent event) {
        // Needs two pointers and a positive start distance, so the ratio below never divides by
        // zero.
        if (event.getPointerCount() < 2 || startDistance <= 0) {
            return;
        }
        float scale = distance(event) / startDistance;
        matrix.set(startMatrix);
        matrix.postScale(scale, scale, cropRect.centerX(), cropRect.centerY());
        invalidate();
    }

    public void finishDrag() {
        keepCropCovered();
    }

    public void finishZoom() {
        keepCropCovered();
    }

    /**
     * Scales up and moves the picture back until it covers the crop square again.
     */
    private void keepCropCovered() {
        if (bitmap == null) {
            return;
        }
        RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(shown);
        // The larger ratio makes both sides reach the square; the scale pivots on the square's
        // centre, so the bounds are remapped afterwards.
        if (shown.width() < cropRect.width() || shown.height() < cropRect.height()) {
            float scale = Math.max(cropRect.width() / shown.width(), cropRect.height() / shown.height());
            matrix.postScale(scale, scale, cropRect.centerX(), cropRect.centerY());
            shown.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(shown);
        }
        // Once the picture is at least as large as the square, only one edge per axis can be
        // inside it; the left gap is checked before the right.
        float dx = shown.left > cropRect.left ? cropRect.left - shown.left
                : shown.right < cropRect.right ? cropRect.right - shown.right : 0;
        float dy = shown.top > cropRect.top ? cropRect.top - shown.top
                : shown.bottom < cropRect.bottom ? cropRect.bottom - shown.bottom : 0;
        matrix.postTranslate(dx, dy);
        invalidate();
    }

    private static float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }
}
