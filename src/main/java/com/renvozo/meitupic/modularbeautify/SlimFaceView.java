/*
 * Displays a bitmap through MultiFaceBaseView and draws an overlay for a drag: a dashed start
 * circle, a solid end circle, crosshair ticks and an arrow from start to end. Callers place the
 * points with setStartPoint and setFinalPoint and toggle them with setStartVisible and
 * setFinalVisible. They then pass the finished drag to dispatchRange, which maps it through the
 * inverse of imageMatrix into fractions of the bitmap size and hands them to OnSlimFaceListener
 * together with a zoom-dependent scale. A bitmap must be set before the first onSizeChanged, where
 * the fit scale and the centered draw rectangle are computed once. userScale follows zoom from
 * scaleAt and onAnimateScale, so the reported scale tracks the image.
 */
package com.renvozo.meitupic.modularbeautify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.view.MultiFaceBaseView;
import com.mt.mtxx.media.SavePaths;

public class SlimFaceView extends MultiFaceBaseView {

    private Bitmap bitmap;
    /**
     * Area the fitted bitmap covers, centered in the view; it is null until the first layout with
     * a bitmap, and onDraw draws nothing while it is null.
     */
    private RectF drawRect;
    private Bitmap scaledBitmap;
    private Canvas canvas;

    /**
     * Set once onSizeChanged has computed the fit; later size changes do not recompute it.
     */
    private boolean layoutInitialized;

    private float touchX;
    private float touchY;
    /**
     * Zoom relative to the fitted size: reset to 1 at layout and multiplied by each accepted scale
     * step.
     */
    private float userScale;
    /**
     * Source pixels per view pixel at the fitted size, taken from computeFitScale.
     */
    private float bmpScale;
    private int sourceWidth;
    private int sourceHeight;
    private int viewWidth;
    private int viewHeight;
    private boolean dragging = false;
    private boolean showStart = false;
    private boolean showFinal = false;
    private float startX;
    private float startY;
    private float finalX;
    private float finalY;
    /**
     * Half of the pen size, refreshed on each draw that is not during a drag.
     */
    private int circleRadius;
    private int scaledWidth;
    private int scaledHeight;
    private float angle;
    /**
     * When true, onDraw moves the end point to the view's center and draws the end circle there.
     */
    public boolean showCenter = false;
    /**
     * Cleared by setOperateEnable(false), which hides all overlays.
     */
    private boolean rangeEnabled = true;

    private PathEffect dashEffect;
    private Paint dashedPaint;
    private Paint finalPaint;
    private Paint crosshairPaint;

    private Paint maskPaint;

    private Paint arrowPaint;

    public SlimFaceView(Context context) {
        super(context);
        initPaint();
    }

    public SlimFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * Paints are not created in the layout editor; onDraw also returns early there, so they are
     * never read without being created. Stroke widths scale with SavePaths.scale.
     */
    private void initPaint() {
        if (!isInEditMode()) {
            // Dashes of 10 px on and 10 px off, starting 1 px into the pattern.
            dashEffect = new DashPathEffect(new float[]{10, 10, 10, 10}, 1);
            dashedPaint = new Paint();
            dashedPaint.setAntiAlias(true);
            dashedPaint.setPathEffect(dashEffect);
            dashedPaint.setColor(0xffa9a9a9);
            dashedPaint.setStyle(Paint.Style.STROKE);
            dashedPaint.setStrokeWidth(SavePaths.scale * 2);

            finalPaint = new Paint();
            finalPaint.setAntiAlias(true);
            finalPaint.setColor(0xffa9a9a9);
            finalPaint.setStyle(Paint.Style.STROKE);
            finalPaint.setStrokeWidth(SavePaths.scale * 2);

            crosshairPaint = new Paint();
            crosshairPaint.setAntiAlias(true);
            crosshairPaint.setColor(0xffa9a9a9);
            crosshairPaint.setStyle(Paint.Style.STROKE);
            crosshairPaint.setStrokeWidth(SavePaths.scale * 2);

            maskPaint = new Paint();
            maskPaint.setAntiAlias(true);
            maskPaint.setColor(0xFF000000);
            // Alpha 80 out of 255 gives a translucent dark fill inside each circle.
            maskPaint.setAlpha(80);
            maskPaint.setStyle(Paint.Style.FILL);

            arrowPaint = new Paint();
            arrowPaint.setAntiAlias(true);
            arrowPaint.setColor(0xFFFFFFFF);
            arrowPaint.setStyle(Paint.Style.STROKE);
            arrowPaint.setStrokeWidth(SavePaths.scale * 2);

            layoutInitialized = false;
        }
    }

    private OnSlimFaceListener slimFaceListener;
    /**
     * Holds the first listener set; setOperateEnable(true) restores it after
     * setOperateEnable(false) cleared slimFaceListener.
     */
    private OnSlimFaceListener defaultListener;

    public void setOnSlimFaceListener(OnSlimFaceListener listener) {
        this.slimFaceListener = listener;

        if (defaultListener == null) {
            defaultListener = listener;
        }
    }

    public void setStartVisible(boolean visible) {
        this.showStart = visible;
    }

    public void setFinalVisible(boolean visible) {
        this.showFinal = visible;
    }

    /**
     * Returns image pixels per view pixel when the image fits inside the view, with the relatively
     * longer side deciding. For a 1000x2000 view and a 3000x2000 image, 0.5 < 1.5, so the result
     * is 3000 / 1000 = 3, and the image shows at 1000x666.
     */
    private float computeFitScale(int viewWidth, int viewHeight, int imageWidth, int imageHeight) {
        final float targetRatio = (float) viewWidth / viewHeight;
        final float imageRatio = (float) imageWidth / imageHeight;

        return targetRatio < imageRatio ? ((float) imageWidth / viewWidth)
                : ((float) imageHeight / viewHeight);
    }

    public void translate(float distanceX, float distanceY) {
        imageMatrix.postTranslate(distanceX, distanceY);
        this.invalidate();
    }

    /**
     * userScale follows the cumulative zoom applied to imageMatrix. A rejected step is undone on both
     * so they stay equal. viewScale is not read.
     */
    public void scaleAt(float focusX, float focusY, float scaleBy, float viewScale) {
        final float factor = 1f;

        userScale *= scaleBy;
        imageMatrix.postScale(scaleBy * factor, scaleBy * factor, focusX, focusY);

        // MSCALE_X is the matrix's horizontal scale, read after the step is applied. With
        // getFitScale() at 2 and a new MSCALE_X of 0.9, 0.45 < 0.5, so the step is reversed.
        final float[] matrixValues = new float[9];
        imageMatrix.getValues(matrixValues);

        // Undo the step if it would shrink the image below half of the fit scale
        if (matrixValues[Matrix.MSCALE_X] / getFitScale() < 0.5) {
            userScale *= 1f / (scaleBy * factor);
            imageMatrix.postScale(1f / (scaleBy * factor), 1f / (scaleBy * factor), focusX, focusY);
        }
    }

    public void setTouchPoint(float x, float y) {
        touchX = x;
        touchY = y;
    }

    public void setStartPoint(float x, float y) {
        this.startX = x;
        this.startY = y;
        Debug.log("test", "setStartPoint x = " + x + "y = " + y);
        invalidate();
    }

    public void setFinalPoint(float finalX, float finalY) {
        this.finalX = finalX;
        this.finalY = finalY;
        Debug.log("test", "setFinalPoint x = " + finalX + "y = " + finalY);
        invalidate();
    }

    public void setDragging(boolean isDragging) {

        Log.i("CosmeticView", "isDragging" + isDragging);
        this.dragging = isDragging;
        invalidate();
    }

    @Override
    public float getScale() {
        Log.i("CosmeticView", "mScale=" + userScale);
        return userScale;
    }

    /**
     * The parameters are view coordinates of the drag. The listener gets each end as a fraction of
     * the bitmap size, so a point that maps to (300, 400) in a 1200x1600 bitmap becomes (0.25,
     * 0.25). The last argument is the fitted width times userScale: 3000 / 3 * 2 = 2000.
     */
    public void dispatchRange(float startX, float startY, float endX, float endY) {
        Log.i("CosmeticView", "startX=" + startX + "startY" + startY + "endX" + endY + "endY" + endY);
        float[] point = new float[4];
        point[0] = startX;
        point[1] = startY;
        point[2] = endX;
        point[3] = endY;

        // Map view coordinates back into bitmap coordinates
        Matrix m = new Matrix();
        // If imageMatrix cannot be inverted, invert returns false and m stays the identity, so the
        // points pass through unchanged.
        imageMatrix.invert(m);
        m.mapPoints(point);

        float left = (point[0]);
        float top = (point[1]);

        float right = (point[2]);
        float bottom = (point[3]);


        float rangeStartX = left / sourceWidth;
        float rangeStartY = top / sourceHeight;
        float rangeEndX = right / sourceWidth;
        float rangeEndY = bottom / sourceHeight;

        // Nothing is reported while operation is disabled, because setOperateEnable(false) clears
        // this listener.
        if (null != slimFaceListener) {
            Debug.log("test", "mBitmapWidth = " + sourceWidth + "mScale = " + userScale + "bmpScale = " + bmpScale);
            slimFaceListener.onSlimRange(rangeStartX, rangeStartY, rangeEndX, rangeEndY, sourceWidth / (bmpScale) * userScale);
        }
    }

    /**
     * The fit runs only on the first size change that finds a usable bitmap, and until then every
     * size change tries again. For a 1000x2000 view and a 3000x2000 bitmap, bmpScale is 3, the
     * scaled size is 1000x666, offsetY is 667, and drawRect is (0, 667, 1000, 1333).
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (isInEditMode()) {
            return;
        }

        if (!layoutInitialized) {
            if (bitmap != null && !bitmap.isRecycled()) {
                viewWidth = w;
                viewHeight = h;
                bmpScale = computeFitScale(viewWidth, viewHeight, bitmap.getWidth(), bitmap.getHeight());
                // sourceWidth and sourceHeight come from setBitmap or setBitmapSafely, so one of
                // them must run before layout.
                scaledWidth = (int) (sourceWidth / bmpScale);
                scaledHeight = (int) (sourceHeight / bmpScale);

                int offsetX = (viewWidth - scaledWidth) / 2;
                int offsetY = (viewHeight - scaledHeight) / 2;
                drawRect = new RectF(offsetX, offsetY, offsetX + scaledWidth, offsetY
                        + scaledHeight);
                scaledBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(scaledBitmap);
                userScale = 1;
                layoutInitialized = true;
            }
        }
    }

    /**
     * Only records the bitmap and its size for the layout fit; a null bitmap is ignored.
     */
    public void setBitmap(final Bitmap bitmap) {
        if (bitmap != null) {
            this.bitmap = bitmap;
            sourceWidth = bitmap.getWidth();
            sourceHeight = bitmap.getHeight();
        }
    }

    /**
     * Unlike setBitmap, it also passes the bitmap to setDisplayBitmap with the recycle flag. A
     * bitmap that is not available is ignored, and the current one stays.
     */
    public void setBitmapSafely(Bitmap bitmap, final boolean recycleOldImage) {
        if (BitmapUtils.isAvailable(bitmap)) {
            this.bitmap = bitmap;
            sourceWidth = this.bitmap.getWidth();
            sourceHeight = this.bitmap.getHeight();
            setDisplayBitmap(this.bitmap, recycleOldImage);
        }
    }


    /**
     * Returns the canvas rotation in degrees that turns the +x direction, seen from the end point,
     * toward the start point; onDraw uses it for the arrow barbs. asin gives a value in [-90, 90],
     * and the quadrant branches extend it. For start (0,0) and end (100,0), shiftX is -100, shiftY
     * is 0 and asin gives -90, so the result is -180, pointing left. Equal points divide 0 by 0,
     * which gives NaN, and the method returns 0.
     */
    private float computeAngle(float startX, float startY, float endX, float endY) {

        float computedAngle = 0;
        float shiftX = startX - endX;
        float shiftY = startY - endY;

        float angle = (float) (Math.asin(shiftX / Math.sqrt(shiftX * shiftX + shiftY * shiftY))
                * 180 / Math.PI);

        if (Float.isNaN(angle)) {
            return computedAngle;
        } else if (shiftX >= 0 && shiftY <= 0) {
            computedAngle= angle - 90;
        } else if (shiftX <= 0 && shiftY <= 0) {
            computedAngle = angle - 90;
        } else if (shiftX <= 0 && shiftY >= 0) {
            computedAngle = -270 - angle;
        } else if (shiftX >= 0 && shiftY >= 0) {
            computedAngle = 90 - angle;
        }
        return computedAngle;
    }

    private RectF tempRect = new RectF();

    private Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) {
            return;
        }

        if (!BitmapUtils.isAvailable(bitmap) || drawRect == null) {
            return;
        }

        tempRect.setEmpty();

        // Overlays are drawn only while not dragging; during a drag, only the base view's drawing
        // shows.
        if (!dragging) {
            // Integer halving of SlimFaceActivity.getPenSize(): 61 gives 30.
            circleRadius = SlimFaceActivity.getPenSize() / 2;
            if (showStart && rangeEnabled ) {
                canvas.drawCircle(startX, startY, circleRadius, dashedPaint);
                // The mask fills a circle 1 * SavePaths.scale smaller than the outline, so it sits
                // inside the stroke.
                canvas.drawCircle(startX, startY, circleRadius - 1 * SavePaths.scale, maskPaint);
                // Each circle gets four ticks, each running from radius/3 to 2*radius/3 from the
                // center in integer math; a radius of 30 gives ticks from 10 to 20.
                canvas.drawLine(startX - circleRadius * 2 / 3, startY, startX - circleRadius / 3, startY, crosshairPaint);
                canvas.drawLine(startX, startY - circleRadius * 2 / 3, startX, startY - circleRadius / 3, crosshairPaint);
                canvas.drawLine(startX + circleRadius / 3, startY, startX + circleRadius * 2 / 3, startY, crosshairPaint);
                canvas.drawLine(startX, startY + circleRadius * 2 / 3, startX, startY + circleRadius / 3, crosshairPaint);
            }

            if (showFinal && rangeEnabled) {
                canvas.drawCircle(finalX, finalY, circleRadius, finalPaint);
                canvas.drawCircle(finalX, finalY, circleRadius - 1 * SavePaths.scale, maskPaint);
                canvas.drawLine(finalX - circleRadius * 2 / 3, finalY, finalX - circleRadius / 3, finalY, crosshairPaint);
                canvas.drawLine(finalX, finalY - circleRadius * 2 / 3, finalX, finalY - circleRadius / 3, crosshairPaint);
                canvas.drawLine(finalX + circleRadius / 3, finalY, finalX + circleRadius * 2 / 3, finalY, crosshairPaint);
                canvas.drawLine(finalX, finalY + circleRadius / 3, finalX, finalY + circleRadius * 2 / 3, crosshairPaint);

                canvas.drawLine(startX, startY, finalX, finalY, arrowPaint);

                angle = computeAngle(startX, startY, finalX, finalY);

                // Arrow head: two short strokes rotated around the end point
                canvas.save();
                // Rotating by angle plus and minus 30 around the end point turns a 15 px stroke
                // along +x into two barbs, each 30 degrees off the line back to the start.
                canvas.rotate(angle+30, finalX, finalY);
                canvas.drawLine(finalX,finalY,finalX+15, finalY, arrowPaint);
                canvas.restore();

                canvas.save();
                canvas.rotate(angle-30, finalX, finalY);
                canvas.drawLine(finalX, finalY, finalX + 15, finalY, arrowPaint);
                canvas.restore();
            }

            if (showCenter && rangeEnabled) {
                // Overwrites finalX and finalY, so later frames draw the end circle and the arrow
                // at the view's center until setFinalPoint runs again.
                finalX = this.getWidth() / 2;
                finalY = this.getHeight() / 2;
                canvas.drawCircle(finalX, finalY, circleRadius, finalPaint);
                canvas.drawCircle(finalX, finalY, circleRadius - 1 * SavePaths.scale, maskPaint);
                canvas.drawLine(finalX - circleRadius * 2 / 3, finalY, finalX - circleRadius / 3, finalY, crosshairPaint);
                canvas.drawLine(finalX, finalY - circleRadius * 2 / 3, finalX, finalY - circleRadius / 3, crosshairPaint);
                canvas.drawLine(finalX + circleRadius / 3, finalY, finalX + circleRadius * 2 / 3, finalY, crosshairPaint);
                canvas.drawLine(finalX, finalY + circleRadius / 3, finalX, finalY + circleRadius * 2 / 3, crosshairPaint);
            }
            // Asks for another frame at the end of every draw that is not during a drag, so the
            // overlay keeps redrawing until dragging starts.
            invalidate();
        }
    }

    @Override
    public void onAnimateScale(final float factor) {
        // Keeps userScale in step with zoom applied by the base view's animation.
        userScale *= factor;
    }

    /**
     * Disabling clears the active listener and hides the overlays. Enabling restores
     * defaultListener, not whichever listener was set last.
     */
    public void setOperateEnable(boolean isEnable) {

        setOnSlimFaceListener(isEnable ? defaultListener : null);
        setRangeEnable(isEnable);
    }

    private void setRangeEnable(boolean isEnable) {
        rangeEnabled = isEnable;
    }

    public interface OnSlimFaceListener {
        void onSlimRange(float startX, float startY, float endX, float endY, float scale);
    }

}
