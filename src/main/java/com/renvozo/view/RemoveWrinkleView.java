/*
 * Shows a bitmap scaled to fit the view and lets the user paint semi-transparent strokes over it.
 * The strokes are recorded into a full-resolution mask bitmap, which is passed to
 * OnMaskChangeListener when a stroke ends. setBitmap must run before the first onSizeChanged. That
 * method computes the fit scale, centres the image and creates the mask and overlay bitmaps with
 * their canvases, so no stroke method can run before it. The touch listener drives startStroke,
 * continueStroke and endStroke with view coordinates, and translate, zoomAt and setPivot for
 * panning and zooming; translate and zoomAt apply each step to drawMatrix, displayMatrix and
 * maskMatrix. onDraw eases the image back into place and back into the 1 to 50 zoom range a small
 * step per frame.
 */
package com.renvozo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;

public class RemoveWrinkleView extends View {

	private static final String TAG = "RemoveBlackEyesView";
	private static final String TAG1= "test";
	private static final String TAG2= "beauty";
	
	/**
	 * Photo drawn under the strokes; onSizeChanged and onDraw skip their work until setBitmap
	 * supplies a bitmap that BitmapUtils.isAvailable accepts.
	 */
	public Bitmap sourceBitmap;
	/**
	 * When true, onDraw stops after drawing the image and overlay, so no pointer circle is drawn
	 * and no snap-back or zoom correction runs.
	 */
	private boolean locked = false;


    /**
     * Brush diameter in view pixels. The stroke methods convert it to bitmap pixels with
     * bitmapScale / zoomScale, and onDraw uses half of it as the pointer radius, with integer
     * division (15 gives 7).
     */
    public int penSize = 15;
    private boolean showPointer = false;
    
    /**
     * Color the mask is filled with after creation and after resetMaskBitmaps; fully transparent
     * by default.
     */
    private int maskBgColor = 0x00000000;
    /**
     * Stroke color for both paints. setMaskPathColor later changes only maskPaint, so overlay
     * strokes keep the color set in the constructor.
     */
    private int maskPathColor = 0x7FFF7F00;
    
    /**
     * When true, onDraw draws the pointer circle at the view centre and moves currentX/currentY
     * there.
     */
    public boolean centerPointer = false;
    
    /**
     * When false, the stroke methods still build the path but draw nothing on either canvas, and
     * onDraw draws no pointer circle.
     */
    private boolean canShow = true;
    
    private OnMaskChangeListener listener;
    /**
     * Set once onSizeChanged has built the bitmaps. Later size changes return early, so layout is
     * computed only for the first size seen with a bitmap.
     */
    private boolean initialized;

    private int viewWidth;
    private int viewHeight;
    private int bitmapWidth;
    private int bitmapHeight;
    
    /**
     * Bitmap size in view pixels at the fit scale.
     */
    private int scaledBitmapWidth;
    private int scaledBitmapHeight;
    
    /**
     * Image bounds in view coordinates at zoom 1; onDraw maps it through displayMatrix to get
     * displayRect, the current on-screen bounds.
     */
    private RectF bitmapRect;
    /**
     * Maps bitmap pixels to view pixels through the fit scale, the centring and every pan and
     * zoom; its inverse turns touch points into bitmap coordinates.
     */
    private Matrix drawMatrix;
    /**
     * Starts as identity and never gets the fit scale or centring, because it is applied to
     * bitmapRect, which already contains both.
     */
    private Matrix displayMatrix;
    private Matrix maskMatrix;
    
    /**
     * Mask at the source bitmap's full pixel size; strokes accumulate here, and this same object
     * is what the listener receives.
     */
    private Bitmap maskBitmap;
    /**
     * Same size as the mask. continueStroke clears it before redrawing the whole path, and
     * endStroke clears it, so it shows only the stroke in progress.
     */
    public Bitmap overlayBitmap;
    public Canvas maskCanvas;
    public Canvas overlayCanvas;
    private OnMaskChangeListener savedListener;
    private Path strokePath;
    /**
     * Previous stroke point in bitmap coordinates, used as the control point of the next curve
     * segment.
     */
    private float lastX;
    private float lastY;
    /**
     * Last touch point in view coordinates, where the pointer circle is drawn.
     */
    private float currentX;
    private float currentY;
    private Paint pathPaint;
    private Paint maskPaint;
    private final RectF displayRect = new RectF();
    private Paint bitmapPaint;
    private Paint outlinePaint;
    private Paint fillPaint;

    private WrinkleTouchListener touchHandler;
    /**
     * Product of all zoom factors since onSizeChanged set it to 1; it divides the pen width and
     * decides the snap-back zoom in onDraw.
     */
    private float zoomScale;
	/**
	 * Centre point onDraw uses when it scales back into the zoom range.
	 */
	private float pivotX;
	private float pivotY;
	/**
	 * Source pixels per view pixel at the fit scale, from computeScale.
	 */
	private float bitmapScale;


    /**
     * Called at the end of each stroke with the maskBitmap field itself, so later strokes are
     * drawn into the object the receiver holds.
     */
    public interface OnMaskChangeListener {
        void onMaskChanged(Bitmap maskBitmap);
    }

    /**
     * In edit mode only bitmapPaint is created; the matrices, paints, path and touch listener
     * exist only at run time, and onDraw and onSizeChanged skip their work in edit mode.
     */
    public RemoveWrinkleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

        if (!isInEditMode()) {
            initialized = false;
            strokePath = new Path();
            drawMatrix = new Matrix();
            displayMatrix = new Matrix();
            maskMatrix = new Matrix();
            touchHandler = new WrinkleTouchListener(context, this);
            setOnTouchListener(touchHandler);
            setFocusable(true);
            pathPaint = new Paint();
            pathPaint.setAntiAlias(true);
            pathPaint.setDither(false);
            pathPaint.setColor(maskPathColor);
            pathPaint.setStyle(Paint.Style.STROKE);
            pathPaint.setStrokeJoin(Paint.Join.ROUND);
            pathPaint.setStrokeCap(Paint.Cap.ROUND);
            pathPaint.setStrokeWidth(penSize);
            maskPaint = new Paint();
            maskPaint.setAntiAlias(true);
            maskPaint.setDither(false);
            maskPaint.setColor(maskPathColor);
            maskPaint.setStyle(Paint.Style.STROKE);
            maskPaint.setStrokeJoin(Paint.Join.ROUND);
            maskPaint.setStrokeCap(Paint.Cap.ROUND);
            maskPaint.setStrokeWidth(penSize);
        }
    }

    public void setMaskBgColor(int maskBgColor) {
        this.maskBgColor = maskBgColor;
    }

    public void setMaskPathColor(int maskPathColor) {
        this.maskPathColor = maskPathColor;
        maskPaint.setColor(this.maskPathColor);
    }

    /**
     * Disabling drops the active listener but keeps savedListener, so enabling again restores the
     * last non-null listener; enable is also passed to touchHandler.setCanShow.
     */
    public void setOperateEnable(boolean enable) {
        setOnRemoveBlackEyesListener(enable ? savedListener : null);
        setZoomEnable(enable);
    }

    public void setZoomEnable(boolean enable) {
        if (touchHandler != null) {
            touchHandler.setCanShow(enable);
        }
    }

    public void setOnRemoveBlackEyesListener(OnMaskChangeListener l) {
        listener = l;
        // keep the last real listener so setOperateEnable(true) can restore it
        if (l != null) {
            savedListener = listener;
        }
    }
    
    /**
     * Picks the fit-inside scale: if the view is relatively narrower than the bitmap, width limits
     * it, otherwise height does. Example: a 1000x2000 view (ratio 0.5) and a 3000x2000 bitmap
     * (ratio 1.5) give 3000 / 1000 = 3, so the bitmap shows as 1000x666 view pixels.
     */
    private float computeScale(int viewWidth, int viewHeight, int bitmapWidth, int bitmapHeight) {
        if (1f * viewWidth / viewHeight < 1f * bitmapWidth / bitmapHeight) {
            return 1f * bitmapWidth / viewWidth;
        } else {
            return 1f * bitmapHeight / viewHeight;
        }
    }

    /**
     * 将图片进行平移变换
     *
     * @param dx 水平方向的平移量
     * @param dy 垂直方向的平移量
     */
    public void translate(float dx, float dy) {
        // Each pan goes to all three matrices so they move together.
        drawMatrix.postTranslate(dx, dy);
        displayMatrix.postTranslate(dx, dy);
        maskMatrix.postTranslate(dx, dy);
        invalidate();
    }

    public void onZoomStateChanged(boolean zooming) {
    }

    /**
     * 将图片进行缩放变换
     *
     * @param x 缩放中心点的X坐标
     * @param y 缩放中心点的Y坐标
     * @param fraction 缩放比例
     * @param scaleMode 未使用
     */
    public void zoomAt(float x, float y, float fraction, float scaleMode) {
        // zoomScale accumulates the factor so that the pen width and the zoom limits in onDraw
        // follow it. No invalidate is issued here, so the new scale shows at the next redraw.
        float scale = fraction * 1f;
        zoomScale *= fraction;
        drawMatrix.postScale(scale, scale, x, y);
        displayMatrix.postScale(scale, scale, x, y);
        maskMatrix.postScale(scale, scale, x, y);
    }
    

    public void setPivot(float x, float y) {
        pivotX = x;
        pivotY = y;
    }
    

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }
    

    public void setShowPointer(boolean showPointer) {
        this.showPointer = showPointer;
    }

    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
    }
    

    /**
     * Maps the touch point through the inverse of drawMatrix into bitmap pixels. It then extends
     * the path with a quadratic segment whose control point is the previous point and whose end is
     * the midpoint, which smooths the line between touch samples.
     */
    public void continueStroke(float x, float y) {
        float[] pts = new float[]{x, y};
        Matrix m = new Matrix();
        drawMatrix.invert(m);
        m.mapPoints(pts);
        float mappedX = pts[0];
        float mappedY = pts[1];
        float dx = Math.abs(mappedX - lastX);
        float dy = Math.abs(mappedY - lastY);
        strokePath.quadTo(lastX, lastY, (mappedX + lastX) / 2, (mappedY + lastY) / 2);
        // Converts the on-screen brush to bitmap pixels. Example: a bitmap 2000 px wide in a 1000
        // px view gives bitmapScale 2, so penSize 15 becomes 30 at zoom 1 and 15 at zoom 2;
        // drawMatrix shows both as 15 screen pixels.
        pathPaint.setStrokeWidth(penSize * bitmapScale / zoomScale);
        maskPaint.setStrokeWidth(pathPaint.getStrokeWidth());
        // The overlay is wiped and the whole path redrawn, while the mask canvas is not cleared
        // and receives the whole path again on every move.
        clearOverlay();
        if (canShow) {
            overlayCanvas.drawPath(strokePath, pathPaint);
            maskCanvas.drawPath(strokePath, maskPaint);
        }
        lastX = mappedX;
        lastY = mappedY;
        // Kept in view coordinates for the pointer circle, unlike lastX/lastY.
        currentX = x;
        currentY = y;
        invalidate();
    }

    
    /**
     * Resets the path so each stroke starts fresh at the touch point mapped into bitmap pixels,
     * and records that point as the first control point.
     */
    public void startStroke(float x, float y) {
        float[] pts = new float[]{x, y};
        Matrix m = new Matrix();
        drawMatrix.invert(m);
        m.mapPoints(pts);
        float mappedX = pts[0];
        float mappedY = pts[1];
        strokePath.reset();
        strokePath.moveTo(mappedX, mappedY);
        Debug.log(TAG1, "penSize = " + penSize + "bmpScale = " + bitmapScale + "Stroke width = " + penSize * bitmapScale);
        pathPaint.setStrokeWidth(penSize * bitmapScale / zoomScale);
        maskPaint.setStrokeWidth(pathPaint.getStrokeWidth());
        if (canShow) {
            overlayCanvas.drawPath(strokePath, pathPaint);
            maskCanvas.drawPath(strokePath, maskPaint);
        }
        lastX = mappedX;
        lastY = mappedY;
        currentX = x;
        currentY = y;
        invalidate();
    }

    
    /**
     * Finishes with a line to the last mapped point; the x and y arguments are not used. After
     * drawing, the listener gets the mask, then the path and overlay are cleared, so the stroke
     * remains only in maskBitmap.
     */
    public void endStroke(float x, float y) {
        strokePath.lineTo(lastX, lastY);
        Debug.log(TAG1, "penSize = " + penSize + "bmpScale = " + bitmapScale + "penSize * bmpScale = " 
        + penSize * zoomScale + "penSize / bmpScale = " + penSize / bitmapScale);
        pathPaint.setStrokeWidth(penSize * bitmapScale / zoomScale);
        maskPaint.setStrokeWidth(pathPaint.getStrokeWidth());
        if (canShow) {
            overlayCanvas.drawPath(strokePath, pathPaint);
            maskCanvas.drawPath(strokePath, maskPaint);
        }
        if (listener != null) {
            listener.onMaskChanged(maskBitmap);
        }
        strokePath.reset();
        clearOverlay();
    }

    
    /**
     * Discards the stroke in progress and the overlay, and returns the mask to maskBgColor; the
     * listener is not notified.
     */
    public void clearMask() {
        strokePath.reset();
        clearOverlay();
        resetMaskBitmaps();
    }

    /**
     * Drops the stroke in progress from the path and overlay; anything that stroke already drew
     * into the mask stays there.
     */
    public void getDoubleDownPoint() {
    	strokePath.reset();
    	clearOverlay();
    	invalidate();
    }

    // 绘制遮罩Bitmap
    public void resetMaskBitmaps() {
        // CLEAR zeroes every pixel first. drawColor blends with source-over, so a transparent
        // maskBgColor on its own would leave old strokes visible.
        Paint clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskCanvas.drawPaint(clearPaint);
        maskCanvas.drawColor(maskBgColor);
    }

    /**
     * Lays out only once, and only when a usable source bitmap is set; it relies on the bitmap
     * size stored by setBitmap.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        if (!isInEditMode() && BitmapUtils.isAvailable(sourceBitmap)) {
            if (initialized) return;
            viewWidth = w;
            viewHeight = h;
            
            bitmapScale = computeScale(viewWidth, viewHeight, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            Debug.log(TAG2, "bmpScale = " + bitmapScale);

            // The fit scale comes first and the centring translation is post-applied after it, so
            // the offset is measured in view pixels.
            drawMatrix.setScale(1 / bitmapScale, 1 / bitmapScale);
            
            //Scaled bitmap size
            scaledBitmapWidth = (int)(bitmapWidth / bitmapScale);
            scaledBitmapHeight = (int)(bitmapHeight / bitmapScale);
            Debug.log(TAG2,"mBitmapWidth =  "+ bitmapWidth + "mBitmapScaleWidth = "  + scaledBitmapWidth);
            // Centres the scaled image. With the 1000x2000 view and the 1000x666 image from the
            // computeScale example, left is 0 and top is 667.
            int left = (viewWidth - scaledBitmapWidth) / 2;
            int top = (viewHeight - scaledBitmapHeight) / 2;
            bitmapRect = new RectF(left, top, scaledBitmapWidth + left, scaledBitmapHeight + top);
            drawMatrix.postTranslate(left, top);
            // maskMatrix receives the centring offset but not the fit scale.
            maskMatrix.postTranslate(left, top);
            try {
                // Both bitmaps use the source's full pixel size, not the scaled size, so strokes
                // are stored at full resolution.
                maskBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                overlayBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError error) {
                Debug.log(TAG, "failed to create mask bitmap with config " + Bitmap.Config.ARGB_8888 + ", trying to recreate mask bitmap with config " + Bitmap.Config.RGB_565 + "...");
                // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel, so the
                // overlay, which is drawn over the photo, uses ARGB_4444 to keep transparency. If
                // this allocation also fails, the error is not caught here.
                maskBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
                overlayBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
            }
            maskCanvas = new Canvas(maskBitmap);
            overlayCanvas = new Canvas(overlayBitmap);
            maskCanvas.drawColor(maskBgColor);
            // Zoom starts at 1 with the image fitted to the view.
            zoomScale = 1.0f;
            initialized = true;
        }
    }

    /**
     * Ignored for unusable bitmaps. After the first layout, a new bitmap replaces sourceBitmap,
     * but the scale, rectangle and mask bitmaps are not rebuilt, because onSizeChanged returns
     * early once initialized.
     */
    public void setBitmap(Bitmap bitmap) {
        if (BitmapUtils.isAvailable(bitmap)) {
            sourceBitmap = bitmap;
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        }
    }
    
    /**
     * Paints with CLEAR so the whole overlay becomes transparent, then requests a redraw.
     */
    private void clearOverlay() {
        Paint clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        overlayCanvas.drawPaint(clearPaint);
        invalidate();
    }
    
    public float getScale() {
    	return zoomScale;
    }

    /**
     * Draws the photo and the overlay with the same drawMatrix so the strokes line up with the
     * image. It then passes the matrix and the current on-screen bounds to touchHandler on every
     * frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isInEditMode() && BitmapUtils.isAvailable(sourceBitmap) && bitmapRect != null) {
            canvas.drawBitmap(sourceBitmap, drawMatrix, bitmapPaint);
            canvas.drawBitmap(overlayBitmap, drawMatrix, bitmapPaint);
            touchHandler.setImageMatrix(drawMatrix);
            displayRect.setEmpty();
            displayMatrix.mapRect(displayRect, bitmapRect);
            touchHandler.setBorderRect(displayRect);
            if (locked) return;
            if (outlinePaint == null) {
                outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                outlinePaint.setStyle(Paint.Style.STROKE);
                outlinePaint.setColor(Color.WHITE);
                outlinePaint.setAntiAlias(true);
                outlinePaint.setStrokeWidth(2);
            }
            if (fillPaint == null) {
                fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setColor(0x7FFF7F00);
                fillPaint.setAntiAlias(true);
            }
            if (this.showPointer && this.canShow) {
            	// The pointer follows the last touch position, with a radius of half the pen size.
            	canvas.drawCircle(currentX, currentY, penSize / 2, fillPaint);
                canvas.drawCircle(currentX, currentY, penSize / 2, outlinePaint);
            }
            if (this.centerPointer && this.canShow) {
            	// Overwrites the last touch position, so a showPointer draw also uses the centre
            	// until a stroke method sets it again.
            	currentX = this.getWidth() / 2;
            	currentY = this.getHeight() / 2;
            	canvas.drawCircle(currentX, currentY, penSize / 2, fillPaint);
                canvas.drawCircle(currentX, currentY, penSize / 2, outlinePaint);
            }
            // not zoomed in and off center, move back to center
            if (((Math.abs((displayRect.left + displayRect.right) / 2f - (viewWidth / 2)) > 1f) ||
                    (Math.abs((displayRect.top + displayRect.bottom) / 2f - (viewHeight / 2)) > 1f)) && zoomScale <= 1f) {
                // Each frame moves the image by one tenth of the remaining offset and invalidates,
                // so it eases back: an offset of 100 px becomes 90, then 81, and the movement
                // stops once both axes are within 1 px.
                drawMatrix.postTranslate(-((displayRect.left + displayRect.right) / 2f - (viewWidth / 2)) / 10f, -((displayRect.top + displayRect.bottom) / 2f - (viewHeight / 2)) / 10f);
                displayMatrix.postTranslate(-((displayRect.left + displayRect.right) / 2f - (viewWidth / 2)) / 10f, -((displayRect.top + displayRect.bottom) / 2f - (viewHeight / 2)) / 10f);
                maskMatrix.postTranslate(-((displayRect.left + displayRect.right) / 2f - (viewWidth / 2)) / 10f, -((displayRect.top + displayRect.bottom) / 2f - (viewHeight / 2)) / 10f);
                invalidate();
            } else if (zoomScale > 1f && (displayRect.right - displayRect.left) > viewWidth
                    && (displayRect.bottom - displayRect.top) < viewHeight) {
                // The image is wider than the view but shorter, so any gap at the left or right
                // edge is closed while the image is centred vertically.
                if (displayRect.left > 0f) {
                    drawMatrix.postTranslate(-displayRect.left / 10f, -((displayRect.top + displayRect.bottom) / 2f - (viewHeight / 2)) / 10f);
                    displayMatrix.postTranslate(-displayRect.left / 10f, -((displayRect.top + displayRect.bottom) / 2f - (viewHeight / 2)) / 10f);
                    invalidate();
                } else if (displayRect.right < viewWidth) {
                    drawMatrix.postTranslate((viewWidth - displayRect.right) / 10f, -((displayRect.top + displayRect.bottom) / 2f - (viewHeight / 2)) / 10f);
                    displayMatrix.postTranslate((viewWidth - displayRect.right) / 10f, -((displayRect.top + displayRect.bottom) / 2f - (viewHeight / 2)) / 10f);
                    maskMatrix.postTranslate((viewWidth - displayRect.right) / 10f, -((displayRect.top + displayRect.bottom) / 2f - (viewHeight / 2)) / 10f);
                    invalidate();
                } else {
                    drawMatrix.postTranslate(0f, -((displayRect.top + displayRect.bottom) / 2f - (viewHeight / 2)) / 10f);
                    displayMatrix.postTranslate(0f, -((displayRect.top + displayRect.bottom) / 2f - (viewHeight / 2)) / 10f);
                    maskMatrix.postTranslate(0f, -((displayRect.top + displayRect.bottom) / 2f - (viewHeight / 2)) / 10f);
                    invalidate();
                }
            } else if (zoomScale > 1f && (displayRect.right - displayRect.left) < viewWidth
                    && (displayRect.bottom - displayRect.top) > viewHeight) {
                // The image is taller than the view but narrower, so it is centred horizontally
                // while any gap at the top or bottom is closed.
                if (displayRect.top > 0f) {
                    drawMatrix.postTranslate(-((displayRect.right + displayRect.left) / 2f - (viewWidth / 2)) / 10f, -displayRect.top / 10f);
                    displayMatrix.postTranslate(-((displayRect.right + displayRect.left) / 2f - (viewWidth / 2)) / 10f, -displayRect.top / 10f);
                    maskMatrix.postTranslate(-((displayRect.right + displayRect.left) / 2f - (viewWidth / 2)) / 10f, -displayRect.top / 10f);
                    invalidate();
                } else if (displayRect.bottom < viewHeight) {
                    drawMatrix.postTranslate(-((displayRect.right + displayRect.left) / 2f - (viewWidth / 2)) / 10f, -(displayRect.bottom - viewHeight) / 10f);
                    displayMatrix.postTranslate(-((displayRect.right + displayRect.left) / 2f - (viewWidth / 2)) / 10f, -(displayRect.bottom - viewHeight) / 10f);
                    maskMatrix.postTranslate(-((displayRect.right + displayRect.left) / 2f - (viewWidth / 2)) / 10f, -(displayRect.bottom - viewHeight) / 10f);
                    invalidate();
                } else {
                    drawMatrix.postTranslate(-((displayRect.right + displayRect.left) / 2f - (viewWidth / 2)) / 10f, 0f);
                    displayMatrix.postTranslate(-((displayRect.right + displayRect.left) / 2f - (viewWidth / 2)) / 10f, 0f);
                    maskMatrix.postTranslate(-((displayRect.right + displayRect.left) / 2f - (viewWidth / 2)) / 10f, 0f);
                    invalidate();
                }
            } else if (zoomScale > 1f && (displayRect.right - displayRect.left) > viewWidth
                    && (displayRect.bottom - displayRect.top) > viewHeight) {
                // The image is larger than the view both ways. Each edge that has moved inside the
                // view is pulled back by a tenth of its gap, and because these checks are
                // independent, two can apply in the same frame.
                if (displayRect.top > 0f) {
                    drawMatrix.postTranslate(0f, -displayRect.top / 10f);
                    displayMatrix.postTranslate(0f, -displayRect.top / 10f);
                    maskMatrix.postTranslate(0f, -displayRect.top / 10f);
                    invalidate();
                }
                if (displayRect.bottom < viewHeight) {
                    drawMatrix.postTranslate(0f, (viewHeight - displayRect.bottom) / 10f);
                    displayMatrix.postTranslate(0f, (viewHeight - displayRect.bottom) / 10f);
                    maskMatrix.postTranslate(0f, (viewHeight - displayRect.bottom) / 10f);
                    invalidate();
                }
                if (displayRect.left > 0f) {
                    drawMatrix.postTranslate(-displayRect.left / 10f, 0f);
                    displayMatrix.postTranslate(-displayRect.left / 10f, 0f);
                    maskMatrix.postTranslate(-displayRect.left / 10f, 0f);
                    invalidate();
                }
                if (displayRect.right < viewWidth) {
                    drawMatrix.postTranslate((viewWidth - displayRect.right) / 10f, 0f);
                    displayMatrix.postTranslate((viewWidth - displayRect.right) / 10f, 0f);
                    maskMatrix.postTranslate((viewWidth - displayRect.right) / 10f, 0f);
                    invalidate();
                }
            }
            // zoomed out below the minimum scale, scale back up
            if (zoomScale - 1f < -0.001f) {
                // Below zoom 1 by more than 0.001, the image is scaled about the pivot by the
                // eighth root of the missing factor. From 0.5 that factor is 2^(1/8), about 1.09,
                // giving about 0.545, and repeated frames approach 1.
                float toScale = (float)Math.sqrt(
                        Math.sqrt(
                                Math.sqrt(1f / zoomScale)
                        )
                );
                zoomScale *= toScale;
                drawMatrix.postScale(toScale, toScale, pivotX, pivotY);
                displayMatrix.postScale(toScale, toScale, pivotX, pivotY);
                maskMatrix.postScale(toScale, toScale, pivotX, pivotY);
                invalidate();
            }
            // zoomed in beyond the maximum scale, scale back down
            else if (zoomScale - 50f > 0.001f) {
                // Above 50, the factor is the fourth root of 50 / zoomScale. From 60 that is about
                // 0.955, which brings zoom to about 57.3 on this frame.
                float toScale = (float)Math.sqrt(
                        Math.sqrt(50f / zoomScale)
                );
                zoomScale *= toScale;
                drawMatrix.postScale(toScale, toScale, pivotX, pivotY);
                displayMatrix.postScale(toScale, toScale, pivotX, pivotY);
                maskMatrix.postScale(toScale, toScale, pivotX, pivotY);
                invalidate();
            }
        }
    }
}
