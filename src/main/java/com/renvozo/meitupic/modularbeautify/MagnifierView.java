/*
 * Each onDraw hands the touch handler the current matrix and the image's on-screen bounds. The
 * handler drives this view through setTouching, setTouchPoint, setZooming, postScale and
 * postTranslate. applyAt maps a view point through the inverted image matrix into bitmap
 * coordinates and divides the cursor radius by the matrix scale. zoomScale accumulates every
 * accepted scale factor and is what getScale reports.
 */
package com.renvozo.meitupic.modularbeautify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.view.MultiFaceBaseView;
import com.mt.mtxx.media.SavePaths;

/**
 * 点击类美容功能（大眼、祛斑祛痘）的图片视图：单指点选位置并显示放大镜，双指缩放平移。
 * 触摸由 MagnifierTouchHandler 处理，松手时把选中的位置（图片坐标）交给监听者。
 * mode 1 画圆形光标，mode 2 画带十字的圆形光标。
 */
public class MagnifierView extends MultiFaceBaseView {

    public interface OnApplyListener {
        /**
         * @param bitmapPoint 图片坐标中的位置
         * @param bitmapRadius 图片坐标中的光标半径
         */
        void onApply(PointF bitmapPoint, float bitmapRadius);
    }

    /** mode 1 时为光标直径(dp)，mode 2 时为光标半径(px)，与放大镜中的光标一致 */
    public int penSize = 30;

    /**
     * Defaults to mode 1 until setMode is called.
     */
    private int mode = 1;
    private final MagnifierTouchHandler touchHandler;
    private OnApplyListener applyListener;
    private boolean touching;
    private boolean zooming;
    private boolean canShow = true;
    private float touchX;
    private float touchY;
    /**
     * Starts at (-1, -1) until the first drawAt.
     */
    private final PointF lastPoint = new PointF(-1, -1);
    /**
     * Starts at 1 and is multiplied by each accepted postScale factor and by each animation
     * factor.
     */
    private float zoomScale = 1f;
    private final RectF borderRect = new RectF();
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MagnifierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchHandler = new MagnifierTouchHandler(context, this);
        setOnTouchListener(touchHandler);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setColor(0xFFFFFFFF);
        cursorPaint.setStrokeWidth(2);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setOnApplyListener(OnApplyListener listener) {
        applyListener = listener;
    }

    public void setMagnifierCallback(MagnifierTouchHandler.MagnifierCallback callback) {
        touchHandler.setCallback(callback);
    }

    /**
     * 换图时保持当前的缩放位置；第一次设置时按视图大小适配。
     */
    public void setBitmap(Bitmap bitmap) {
        if (BitmapUtils.isAvailable(bitmap)) {
            setDisplayBitmap(bitmap, !initialized);
            // The touch handler also gets the new bitmap, so the magnifier samples the same image
            // that is displayed.
            touchHandler.setBitmap(bitmap);
        }
    }

    public void setTouching(boolean touching) {
        this.touching = touching;
        invalidate();
    }

    public void setTouchPoint(float x, float y) {
        touchX = x;
        touchY = y;
        invalidate();
    }

    /** 与上一次应用的位置相同 */
    public boolean isSameTouchPoint(float x, float y) {
        return lastPoint.x == x && lastPoint.y == y;
    }

    public void setZooming(boolean zooming) {
        this.zooming = zooming;
    }

    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
    }

    public void startZoom(PointF center) {
        setPivot(center);
    }

    public void setZoomCenter(float x, float y) {
        pivot.set(x, y);
    }

    /**
     * 只用 sx 等比缩放；缩到适配比例的一半以下时撤回这一步。
     */
    public void postScale(float px, float py, float sx, float sy) {
        zoomScale *= sx;
        imageMatrix.postScale(sx, sx, px, py);
        float[] m = new float[9];
        imageMatrix.getValues(m);
        // The step is applied first and then reversed if it went too far. Example: fit scale 2,
        // current scale 1.1 and sx 0.8 give 0.88 / 2 = 0.44, below 0.5, so the matrix is scaled by
        // 1 / 0.8 and zoomScale is restored.
        if (m[Matrix.MSCALE_X] / getFitScale() < 0.5f) {
            zoomScale /= sx;
            imageMatrix.postScale(1 / sx, 1 / sx, px, py);
        }
        invalidate();
    }

    public void postTranslate(float dx, float dy) {
        imageMatrix.postTranslate(dx, dy);
        invalidate();
    }

    public void endZoom() {
        updateBounds();
    }

    public void adjustImageBounds(boolean adjustRotation, boolean zoomTo1, float rotation, boolean directly) {
        adjustFit(adjustRotation, zoomTo1, rotation, directly);
    }

    /** 记下这次点选的位置 */
    public void drawAt(float x, float y) {
        lastPoint.set(x, y);
        invalidate();
    }

    /** 把视图坐标换算成图片坐标交给监听者；图片外的点不处理 */
    public void applyAt(float x, float y) {
        // The bounds test uses view coordinates, before any inversion.
        if (applyListener == null || isOutOfBounds(x, y)) {
            return;
        }
        float[] point = {x, y};
        Matrix inverse = new Matrix();
        // imageMatrix maps bitmap to view, so its inverse maps view to bitmap. Example: scale 2
        // with translation (100, 50) maps view (300, 250) to bitmap (100, 100), and a 15 px cursor
        // radius becomes 7.5 bitmap pixels.
        imageMatrix.invert(inverse);
        inverse.mapPoints(point);
        float[] m = new float[9];
        imageMatrix.getValues(m);
        applyListener.onApply(new PointF(point[0], point[1]), getCursorRadius() / m[Matrix.MSCALE_X]);
    }

    private float getCursorRadius() {
        // Mode 1 scales the diameter by SavePaths.scale and halves it, while mode 2 uses penSize
        // directly as the radius. Example: penSize 30 with scale 2 gives a radius of 30 in mode 1.
        return mode == 1 ? penSize * SavePaths.scale / 2 : penSize;
    }

    @Override
    public void onAnimateScale(float factor) {
        // Animated zooms also accumulate here, so getScale stays in step with the matrix.
        zoomScale *= factor;
    }

    @Override
    public float getScale() {
        return zoomScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!BitmapUtils.isAvailable(getDisplayBitmap())) {
            return;
        }
        // 放大镜按当前矩阵取图，并被限制在图片显示区域内
        touchHandler.setImageMatrix(imageMatrix);
        borderRect.set(0, 0, getBitmapWidth(), getBitmapHeight());
        imageMatrix.mapRect(borderRect);
        touchHandler.setBorderRect(borderRect);
        // The cursor is hidden during a two-finger zoom and whenever canShow is false.
        if (touching && !zooming && canShow) {
            float radius = getCursorRadius();
            canvas.drawCircle(touchX, touchY, radius, cursorPaint);
            if (mode == 2) {
                // Each arm of the cross reaches radius / 3 on both sides of the centre; a radius
                // of 30 gives arms of 10 px each way.
                canvas.drawLine(touchX - radius / 3, touchY, touchX + radius / 3, touchY, cursorPaint);
                canvas.drawLine(touchX, touchY - radius / 3, touchX, touchY + radius / 3, cursorPaint);
            }
        }
    }
}
