/*
 * Lets the user paint strokes over a photo and collects them into a mask bitmap the size of the
 * photo. A BlackEyesTouchListener, set in the constructor, turns touches into startStroke,
 * drawStrokeTo and endStroke calls and into translateView and zoomView. Each stroke point is
 * mapped from screen to bitmap pixels through the inverse of imageMatrix. The stroke in progress
 * is shown on pathBitmap over the photo, while maskBitmap keeps all strokes and goes to the
 * listener when a stroke ends. Both bitmaps and their canvases exist only after onSizeChanged has
 * run with a bitmap loaded.
 */
package com.renvozo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;

/**
 * View for removing black eyes. screen coordinates are the screen position of
 * bitmap, while view coordinates are always related to bitmap coordinates
 * ignoring any change of view screen position.
 */
public class RemoveBlackEyesView extends MultiFaceBaseView {
    public interface MaskReadyListener {
        void onMaskReady(Bitmap bmp);
    }

    /**
     * Created in the constructor and given the latest matrix and bitmap bounds on every draw.
     */
    private BlackEyesTouchListener touchHandler;
    /**
     * Bitmap bounds in source pixels; null until the mask bitmaps exist, which onDraw uses as its
     * ready check.
     */
    private RectF bitmapRect;
    public Bitmap sourceBitmap;
    /**
     * Holds every stroke at source resolution, starting filled with maskBgColor; this same object
     * is passed to MaskReadyListener.
     */
    private Bitmap maskBitmap;
    /**
     * Holds only the stroke in progress; clearPath wipes it before each redraw and after each
     * stroke ends.
     */
    public Bitmap pathBitmap;
    public Canvas maskCanvas;
    public Canvas drawCanvas;

    /**
     * The user's zoom on top of the fit, starting at 1 when the mask bitmaps are made; zoomView
     * and onAnimateScale multiply it so that stroke widths can be divided by it.
     */
    public float userScale;
    private int sourceWidth;
    private int sourceHeight;
    private int viewWidth;
    private int viewHeight;
    private int scaledWidth;
    private int scaledHeight;

    private Paint strokePaint;
    private Paint maskStrokePaint;
    private Paint cursorStrokePaint;
    private Paint cursorFillPaint;
    /**
     * Source pixels per view pixel when the photo is fitted to the view, set by computeScale.
     */
    private float bmpScale;
    /**
     * Brush width in screen pixels; strokes convert it to bitmap pixels, and the cursor circle
     * uses half of it, e.g. 15 gives radius 7 by integer division.
     */
    public int penSize = 15;

    /**
     * Cursor position in view coordinates, taken from the raw touch point rather than the mapped
     * bitmap point.
     */
    private float cursorX;
    private float cursorY;

    private Path path;

    private float lastX;
    private float lastY;
    private float touchX;
    private float touchY;
    private boolean hideCursor = false;
    private boolean showCursor = false;
    private MaskReadyListener maskListener;
    private int maskBgColor = 0x00000000;

    private int maskPathColor = 0x7FFF7F00;
    private MaskReadyListener operateListener;
    public boolean zoomEnabled = false;

    private boolean canShow = true;

    private final RectF tempRect = new RectF();

    /**
     * Set once the mask bitmaps are made, so later size changes do not remake them and lose the
     * strokes.
     */
    private boolean bitmapLoaded;

    public void setLongPressCallback(BlackEyesTouchListener.BlackEyesTouchCallback callback) {
        // Needs touchHandler, which stays null when the view is built in edit mode.
        touchHandler.setCallback(callback);
    }

    /**
     * set mask background color of current image
     */
    public void setMaskBgColor(int color) {
        // Takes effect only at the next clearMaskBitmap or mask creation; the current mask is not
        // refilled.
        this.maskBgColor = color;
    }

    /**
     * set mask path color of current image
     */
    public void setMaskPathColor(int color) {
        this.maskPathColor = color;
        // Only the mask paint changes; the colour of the on-screen stroke stays fixed.
        maskStrokePaint.setColor(this.maskPathColor);
    }

    /**
     * if set false, user can't scale/translate image and any change made by
     * user will not be forwarded to outter listener.
     *
     * @param enabled
     */
    public void setOperateEnable(boolean enabled) {
        // Switching off only detaches maskListener; operateListener still holds the first
        // listener, so switching on again restores it.
        if (enabled) {
            this.setOnRemoveBlackEyesListener(this.operateListener);
        } else {
            this.setOnRemoveBlackEyesListener(null);
        }

        this.setZoomEnable(enabled);
    }

    public void setZoomEnable(boolean enabled) {
        if (touchHandler != null) {
            // Forwards the flag to the touch handler's setCanShow; the zoomEnabled field here is
            // not changed.
            touchHandler.setCanShow(enabled);
        }
    }

    /**
     * set the listener that receives the mask bitmap when a stroke ends; the
     * first listener set is kept for {@link #setOperateEnable(boolean)}
     */
    public void setOnRemoveBlackEyesListener(MaskReadyListener listener) {
        maskListener = listener;

        // operateListener takes the first non-null listener and is never replaced, so the null
        // passed by setOperateEnable(false) does not erase it.
        if (operateListener == null) {
            operateListener = listener;
        }
    }

    public RemoveBlackEyesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the constructor stops here, leaving the paints, path and touch
        // handler null.
        if (isInEditMode()) {
            return;
        }
        bitmapLoaded = false;
        path = new Path();
        touchHandler = new BlackEyesTouchListener(context, this);
        setOnTouchListener(touchHandler);
        setFocusable(true);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(false);
        strokePaint.setColor(0x7FFF7F00);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // This is only a starting width; every stroke call resets both widths from penSize,
        // bmpScale and userScale.
        strokePaint.setStrokeWidth(penSize);

        maskStrokePaint = new Paint();
        maskStrokePaint.setAntiAlias(true);
        maskStrokePaint.setDither(false);
        maskStrokePaint.setColor(maskPathColor);
        maskStrokePaint.setStyle(Paint.Style.STROKE);
        maskStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        maskStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        maskStrokePaint.setStrokeWidth(penSize);
    }

    /**
     * Picks the axis that limits a fit inside the view, e.g. a 1080x1920 view and a 3000x2000
     * bitmap give aspects 0.5625 and 1.5, so width limits and the result is 3000/1080, about 2.78.
     */
    private float computeScale(int width, int height, int bitmapWidth, int bitmapHeight) {
        float aspect = (float) width / height;
        float originAspect = (float) bitmapWidth / bitmapHeight;
        if (aspect < originAspect) {
            return (float) bitmapWidth / width;
        } else {
            return (float) bitmapHeight / height;
        }
    }

    public void translateView(float distanceX, float distanceY) {
        // Pans in screen pixels and leaves userScale alone, since panning does not change stroke
        // width.
        imageMatrix.postTranslate(distanceX, distanceY);
        invalidate();
    }

    public void onZoomEnabledChanged(boolean on) {

    }

    /**
     * Only sx is used, uniformly on both axes. A step that leaves the scale below half the fit
     * scale is undone, e.g. 0.8 is reversed by 1.25, and userScale is reverted to match.
     */
    public void zoomView(float bx, float by, float sx, float sy) {
        float percentX = 1 * sx;
        userScale *= percentX;
        imageMatrix.postScale(percentX, percentX, bx, by);

        float[] m = new float[9];
        imageMatrix.getValues(m);
        float scaleRatio = m[0] / getFitScale();
        if (scaleRatio < 0.5) {
            userScale *= 1 / percentX;
            imageMatrix.postScale(1 / percentX, 1 / percentX, bx, by);// 缩放
        }

    }

    public void setTouchPoint(float x, float y) {
        touchX = x;
        touchY = y;
    }


    public void setHideCursor(boolean hideCursor) {
        this.hideCursor = hideCursor;
        invalidate();
    }


    public void setShowCursor(boolean showCursor) {
        this.showCursor = showCursor;
    }

    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
    }

    public void drawStrokeTo(float touchBmpX, float touchBmpY) {
        float[] point = new float[]{touchBmpX, touchBmpY}; // screen coordinates
        Matrix matrix = new Matrix();
        // The inverse of imageMatrix takes a screen point back into source-bitmap pixels, the
        // space that the path and both bitmaps use.
        imageMatrix.invert(matrix); // screen to bitmap matrix
        matrix.mapPoints(point);

        float x = point[0];
        float y = point[1];

        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // The previous point is the control point and the midpoint is the end point, so segments
        // join smoothly through midpoints instead of meeting at corners.
        path.quadTo(lastX,
                lastY,
                (lastX + x) / 2,
                (lastY + y) / 2);
        // Keeps the on-screen width at penSize: penSize 15, bmpScale 2, userScale 1.5 gives 20 bitmap
        // pixels.
        strokePaint.setStrokeWidth(penSize * bmpScale / userScale);
        maskStrokePaint.setStrokeWidth(strokePaint.getStrokeWidth());

        // The overlay is wiped and the whole path redrawn, so pathBitmap shows only the current
        // stroke, while the mask gets the full path again over what it already holds.
        clearPath();
        // When canShow is false the path still grows and the cursor still moves, but nothing is
        // painted.
        if (canShow) {
            drawCanvas.drawPath(path, strokePaint);
            maskCanvas.drawPath(path, maskStrokePaint);
        }
        lastX = x;
        lastY = y;
        cursorX = touchBmpX;
        cursorY = touchBmpY;

        invalidate();
    }

    public void startStroke(float eventX, float eventY) {
        float[] point = new float[]{eventX, eventY};
        Matrix matrix = new Matrix();
        imageMatrix.invert(matrix); // screen to bitmap matrix
        matrix.mapPoints(point);

        float touchX = point[0];
        float touchY = point[1];

        // Each stroke starts a fresh path, so earlier strokes remain only in maskBitmap.
        path.reset();
        path.moveTo(touchX, touchY);
        lastX = touchX;
        lastY = touchY;
        Debug.d("test", "penSize = " + penSize + "bmpScale = " + bmpScale + "Stroke width = " + (float) penSize * bmpScale);
        strokePaint.setStrokeWidth(penSize * bmpScale / userScale);
        maskStrokePaint.setStrokeWidth(strokePaint.getStrokeWidth());
        if (canShow) {
            drawCanvas.drawPath(path, strokePaint);
            maskCanvas.drawPath(path, maskStrokePaint);
        }
        cursorX = eventX;
        cursorY = eventY;

        invalidate();
    }

    public void endStroke(float eventX, float eventY) {
        // The path ends at the last point mapped by startStroke or drawStrokeTo; eventX and eventY
        // are not used.
        path.lineTo(lastX,
                lastY);
        Debug.d("test", "penSize = " + penSize + "bmpScale = " + bmpScale + "penSize * bmpScale = "
                + (float) penSize * userScale + "penSize / bmpScale = "
                + (float) penSize / bmpScale);
        strokePaint.setStrokeWidth(penSize * bmpScale / userScale);
        maskStrokePaint.setStrokeWidth(strokePaint.getStrokeWidth());
        if (canShow) {
            drawCanvas.drawPath(path, strokePaint);
            maskCanvas.drawPath(path, maskStrokePaint);
        }

        if (maskListener != null) {
            // The view's own mask bitmap is passed, and later strokes keep drawing into it.
            maskListener.onMaskReady(maskBitmap);
        }
        path.reset();
        clearPath();

    }

    /**
     * Wipes the current stroke, the overlay and the whole mask, and needs the canvases that
     * onSizeChanged makes.
     */
    public void initPaint() {
        path.reset();
        clearPath();

        clearMaskBitmap();
    }

    /**
     * clear the last drawed point path, while hold other points.
     */
    public void getDoubleDownPoint() {
        path.reset();
        clearPath();
        invalidate();
    }

    public void clearMaskBitmap() {
        Paint maskBitPaint = new Paint();
        // CLEAR first makes every pixel transparent, so drawColor fills an empty mask instead of
        // blending over old strokes.
        maskBitPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskCanvas.drawPaint(maskBitPaint);
        maskCanvas.drawColor(maskBgColor);
    }

    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isInEditMode()) {
            return;
        }
        // With no source bitmap there is nothing to size the mask for; loadBitmap and setBitmap
        // call this method again once a bitmap is set and the view has a size.
        if (!BitmapUtils.isAvailable(sourceBitmap)) {
            return;
        }
        if (bitmapLoaded) {
            return;
        }
        viewWidth = w;
        viewHeight = h;
        // bmpScale comes from the first size seen with a bitmap and is not updated by later size
        // changes.
        bmpScale = computeScale(viewWidth, viewHeight, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        scaledWidth = (int) (sourceWidth / bmpScale);
        scaledHeight = (int) (sourceHeight / bmpScale);
        Debug.d("beauty", "mBitmapWidth =  " + sourceWidth + "mBitmapScaleWidth = " + scaledWidth);

        int hSpecialStop = (viewWidth - scaledWidth) / 2;
        int vSpecialStop = (viewHeight - scaledHeight) / 2;

        // Mask and overlay match the source bitmap pixel for pixel, so mask pixels line up with
        // the photo.
        bitmapRect = new RectF(0, 0, sourceWidth, sourceHeight);
        try {
            maskBitmap = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);
            pathBitmap = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Debug.d("RemoveBlackEyesView", "failed to create mask bitmap with config ARGB_8888, trying to recreate mask bitmap with config RGB_565...");
            // RGB_565 takes half the memory but has no alpha channel, so transparent mask colours
            // cannot be kept. The path bitmap, which is drawn over the photo, uses ARGB_4444 to
            // keep transparency.
            maskBitmap = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.RGB_565);
            pathBitmap = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_4444);
        }
        maskCanvas = new Canvas(maskBitmap);
        drawCanvas = new Canvas(pathBitmap);
        maskCanvas.drawColor(maskBgColor);
        userScale = 1f;
        bitmapLoaded = true;
    }

    public void loadBitmap(Bitmap bitmap, boolean isDrawDot) {
        if (BitmapUtils.isAvailable(bitmap)) {
            sourceBitmap = bitmap;
            sourceWidth = sourceBitmap.getWidth();
            sourceHeight = sourceBitmap.getHeight();

            setDisplayBitmap(sourceBitmap, isDrawDot);
            // When the view is already laid out, no size change may follow, so the setup in
            // onSizeChanged runs directly with the current size.
            if (!bitmapLoaded && getWidth() > 0 && getHeight() > 0) {
                onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            }
        }
    }

    /**
     * Does the same setup as loadBitmap but skips setDisplayBitmap, so the displayed image stays
     * as it is.
     */
    public void setBitmap(Bitmap sourceBitmap) {
        if (BitmapUtils.isAvailable(sourceBitmap)) {
            this.sourceBitmap = sourceBitmap;
            sourceWidth = this.sourceBitmap.getWidth();
            sourceHeight = this.sourceBitmap.getHeight();
            if (!bitmapLoaded && getWidth() > 0 && getHeight() > 0) {
                onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            }
        }
    }

    private void clearPath() {
        Paint pathPaint = new Paint();
        pathPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        drawCanvas.drawPaint(pathPaint);

        invalidate();
    }

    /**
     * Keeps userScale in step with animated zoom so stroke widths stay right.
     */
    @Override
    public void onAnimateScale(float factor) {
        userScale *= factor;
    }

    /**
     * Callers of getScale get userScale instead of the base view's value.
     */
    @Override
    public float getScale() {
        return userScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isInEditMode()) {
            return;
        }

        if (!BitmapUtils.isAvailable(sourceBitmap)) {
            return;
        }

        // bitmapRect is null until onSizeChanged has made the bitmaps, so nothing is overlaid
        // before then.
        if (bitmapRect == null) {

            return;
        }
        // The overlay uses the same imageMatrix as the photo, so each stroke sits on the pixels it
        // was mapped to.
        canvas.drawBitmap(pathBitmap, imageMatrix, bitmapPaint);

        // set latest matrix for BlackEyesTouchListener
        touchHandler.setImageMatrix(imageMatrix);

        tempRect.setEmpty();
        imageMatrix.mapRect(tempRect, bitmapRect);

        // set latest bounding rectangle for BlackEyesTouchListener
        touchHandler.setBorderRect(bitmapRect);

        if (hideCursor) {
            return;
        } else {
            // The cursor paints are made once, on the first draw where the cursor is not hidden.
            if (cursorStrokePaint == null) {
                cursorStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                cursorStrokePaint.setStyle(Paint.Style.STROKE);
                cursorStrokePaint.setColor(0xffffffff);
                cursorStrokePaint.setAntiAlias(true);
                cursorStrokePaint.setStrokeWidth(2);
            }
            if (cursorFillPaint == null) {
                cursorFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                cursorFillPaint.setStyle(Paint.Style.FILL);
                cursorFillPaint.setColor(0x7FFF7F00);
                cursorFillPaint.setAntiAlias(true);
            }
        }

        // The circle is drawn at the last touch point in view coordinates and keeps diameter
        // penSize on screen at any zoom.
        if (showCursor && canShow) {
            canvas.drawCircle(cursorX, cursorY, penSize / 2, cursorFillPaint);
            canvas.drawCircle(cursorX, cursorY, penSize / 2, cursorStrokePaint);
        }

        if (zoomEnabled && canShow) {
            // In zoom mode the cursor is pinned to the view centre, which overwrites the stored
            // touch position.
            cursorX = getWidth() / 2;
            cursorY = getHeight() / 2;
            canvas.drawCircle(cursorX, cursorY, penSize / 2, cursorFillPaint);
            canvas.drawCircle(cursorX, cursorY, penSize / 2, cursorStrokePaint);
        }

    }

}
