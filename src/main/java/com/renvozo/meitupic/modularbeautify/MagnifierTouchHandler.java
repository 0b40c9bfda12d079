/*
 * Drives a magnifier that follows the finger over a MagnifierView. One finger moves a drawing
 * point, two fingers pinch-zoom and pan the view, and a lifted single-finger touch that moved is
 * drawn and applied. onTouch routes each event by action and touchMode, updating touchX/touchY and
 * popupRect. The inner MagnifierPopupView reads those in onDraw and crops the bitmap through the
 * inverse of imageMatrix into a rounded popup with a pen marker. The popup window shows 250 ms
 * after a finger goes down, moves to the opposite top corner when the finger enters a top corner
 * square, and is dismissed when a second finger lands or the touch ends. setBitmap, setImageMatrix
 * and setBorderRect need to run before touches arrive, because onDraw and updatePopupSize read
 * their values directly.
 */
package com.renvozo.meitupic.modularbeautify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.renvozo.library.util.Debug.Debug;
import com.mt.mtxx.media.SavePaths;

public class MagnifierTouchHandler implements View.OnTouchListener {

    /**
     * Popup radius in pixels, by default a sixth of SavePaths.imageWidth: 720 gives 120, a 240 by
     * 240 popup. It is static, so a resize made by updatePopupSize carries over to every instance
     * and every later touch.
     */
    private static int magnifierRadius = SavePaths.imageWidth / 6;
    /**
     * Fixed y at which the popup window is shown and updated, scaled by SavePaths.scale; only the
     * x position comes from popupPoint.
     */
    private static final int popupYOffset = (int) (44 * SavePaths.scale);
    private MagnifierView magnifierView;

    private Paint borderPaint;
    private Paint strokePaint;
    private Paint fillPaint;

    /**
     * Latest single-finger touch in view coordinates; the popup's onDraw reads it.
     */
    private float touchX;
    private float touchY;
    /**
     * Maps bitmap coordinates to view coordinates; the popup inverts it to find which bitmap
     * pixels lie under popupRect.
     */
    private Matrix imageMatrix;
    private Bitmap bitmap;

    private enum TouchMode {
        UNDEFINED, DRAW, PINCHZOOM
    }

    ;

    private Context context;

    /**
     * DRAW after a finger goes down, PINCHZOOM while two fingers are more than 10 px apart,
     * UNDEFINED otherwise. ACTION_MOVE uses it to choose between moving the point and zooming.
     */
    private TouchMode touchMode = TouchMode.UNDEFINED;
    private MagnifierPopupView popupView;
    private PopupWindow popupWindow;
    /**
     * Screen x for the popup window. It starts at 0 and changes only when the finger enters one of
     * the two top corner squares.
     */
    private Point popupPoint;
    /**
     * Area in view coordinates that the magnified region is kept inside; its smaller side also
     * caps the popup size.
     */
    private RectF borderRect = new RectF();
    /**
     * Finger span from the previous pinch step; each move scales by the new span divided by this
     * one.
     */
    private float zoomDistance = 1;
    private PointF currentMid = new PointF();
    private PointF lastMid = new PointF();
    /**
     * A square of side 2r in view coordinates, centred on the finger, then clamped into borderRect
     * while drawing. Its inverse-mapped area is what the popup shows.
     */
    private RectF popupRect;
    /**
     * How far the last clamp shifted popupRect. The marker is drawn shifted back by the same
     * amount so it stays under the finger.
     */
    float borderDx, borderDy;
    /**
     * True once isSameTouchPoint reports a different point during this touch; it is cleared only
     * when the touch ends.
     */
    private boolean hasMoved;
    private MagnifierCallback callback;

    /**
     * 当前的状态。
     */
    protected int pointerState = 0;

    /**
     * Builds the popup at the current radius. A PopupWindow's size is fixed when it is created, so
     * updatePopupSize builds a new window whenever the radius changes.
     */
    public MagnifierTouchHandler(Context context,
                                 MagnifierView view) {
        this.magnifierView = view;
        this.context = context;
        popupPoint = new Point(0, 0);
        popupView = new MagnifierPopupView(this.context);
        popupWindow = new PopupWindow(popupView, magnifierRadius << 1,
                magnifierRadius << 1);
        popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
        popupRect = new RectF(0, 0, magnifierRadius << 1, magnifierRadius << 1);
    }

    public void setCallback(MagnifierCallback callback) {
        this.callback = callback;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * postInvalidate lets this be called off the UI thread; the popup redraws with the new
     * mapping.
     */
    public void setImageMatrix(Matrix matrix) {
        this.imageMatrix = matrix;
        this.popupView.postInvalidate();
    }

    /**
     * Only long press is reported. The detector is fed every event at the top of onTouch so it
     * sees whole gestures.
     */
    private GestureDetector gestureDetector = new GestureDetector(
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                    if (callback != null) {
                        callback.onLongPress();
                    }
                }
            });

    /**
     * When false, showPopupTask leaves the popup hidden.
     */
    private boolean canShow = true;
    private int viewOffsetX;
    private int viewOffsetY;

    /**
     * Always returns true, so the view keeps receiving every event of the gesture, including later
     * pointers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);

        int[] loction = new int[2];
        // The view's screen position is read on every event, so the popup x stays correct if the
        // view has moved.
        v.getLocationOnScreen(loction);
        viewOffsetX = loction[0];
        viewOffsetY = loction[1];
        Debug
                .d("test", "mViewOffX = " + viewOffsetX + "mViewOffY = "
                        + viewOffsetY);

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        int x = (int) event.getX();
        int y = (int) event.getY();
        // With r=120 and a 1080-wide view, a touch at (100,50) lies in the top-left 240 square, so
        // the popup goes to x = 1080 - 240 plus the view's screen x. A touch outside both corner
        // squares keeps the previous position.
        if (x < magnifierRadius * 2 && y < magnifierRadius * 2) {
            // 左上角
            popupPoint.set(v.getWidth() - magnifierRadius * 2 + viewOffsetX,
                    viewOffsetY);
        } else if (x > v.getWidth() - magnifierRadius * 2
                && y < magnifierRadius * 2) {
            // 右上角
            popupPoint.set(viewOffsetX, viewOffsetY);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchX = x;
                touchY = y;
                // The resize has to come before offsetTo, because it resets popupRect to the
                // origin; offsetTo then centres the rect on the finger.
                updatePopupSize();
                popupRect.offsetTo(x - magnifierRadius, y - magnifierRadius);

                touchMode = TouchMode.DRAW;
                magnifierView.setTouching(true);
                magnifierView.setTouchPoint(x, y);

                // Restarting the 250 ms timer means a touch that ends sooner, or a second finger,
                // cancels the popup before it appears.
                v.removeCallbacks(showPopupTask);
                v.postDelayed(showPopupTask, 250);

                popupView.invalidate();

                if (!this.magnifierView.isSameTouchPoint(x, y)) {
                    hasMoved = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A value of 2 marks a possible pinch, so the next pointer lift or the final lift
                // ends the zoom once and then resets it to 0.
                pointerState = 2;
                v.removeCallbacks(showPopupTask);
                this.popupWindow.dismiss();
                magnifierView.setTouching(false);
                // 至少需要两个手指
                zoomDistance = getSpan(event);
                // A span above 10 px proves there are two pointers (getSpan returns 0 otherwise)
                // before computeMidpoint reads pointer 1. It also keeps the later scale ratio's
                // denominator well above zero.
                if (zoomDistance > 10f) {
                    computeMidpoint(lastMid, event);
                    magnifierView.startZoom(lastMid);
                    touchMode = TouchMode.PINCHZOOM;
                } else {
                    touchMode = TouchMode.UNDEFINED;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchMode == TouchMode.PINCHZOOM) {
                    float zoomDistanceNew = getSpan(event);
                    if (zoomDistanceNew > 10f) {
                        magnifierView.setZooming(true);
                        // For example, a span growing from 200 to 220 gives s = 1.1. The pivot is
                        // the average of the previous and current midpoints, and the view then
                        // moves by the midpoint's shift, so the content follows the fingers.
                        float s = zoomDistanceNew / zoomDistance;

                        computeMidpoint(currentMid, event);
                        float rcx = (lastMid.x + currentMid.x) / 2;
                        float rcy = (lastMid.y + currentMid.y) / 2;
                        magnifierView.setZoomCenter(rcx, rcy);

                        float tx = currentMid.x - lastMid.x;
                        float ty = currentMid.y - lastMid.y;

                        computeMidpoint(lastMid, event);
                        magnifierView.postScale(rcx, rcy, s, s);
                        magnifierView.postTranslate(tx, ty);
                        // Saving the new span and midpoint makes each move relative to the last
                        // move, not to the start of the pinch.
                        zoomDistance = zoomDistanceNew;
                        lastMid.set(currentMid);
                    }

                } else if (this.touchMode == TouchMode.DRAW) {
                    touchX = x;
                    touchY = y;
                    if (!this.magnifierView.isSameTouchPoint(x, y)) {
                        hasMoved = true;
                    }
                    magnifierView.setTouching(true);
                    magnifierView.setTouchPoint(x, y);
                    popupRect.offsetTo(x - magnifierRadius, y - magnifierRadius);
                    // Clearing the clamp shift lets onDraw work it out again for the new position.
                    borderDx = 0;
                    borderDy = 0;
                }
                // Only x comes from popupPoint; a width and height of -1 keep the current size.
                this.popupWindow.update(popupPoint.x, popupYOffset,
                        -1, -1);
                popupView.invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // touchMode is left unchanged here. With one finger left, getSpan returns 0, so
                // further moves in PINCHZOOM change nothing.
                if (pointerState == 2) { // 如果刚从第二个取消
                    magnifierView.endZoom();
                    magnifierView.adjustImageBounds(false, false, 0, true);
                }
                pointerState = 0; // 重置
                magnifierView.invalidate();
                v.removeCallbacks(showPopupTask);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (pointerState == 2) { // 如果刚从第二个取消
                    magnifierView.endZoom();
                    magnifierView.adjustImageBounds(false, false, 0, true);
                }
                pointerState = 0; // 重置
                magnifierView.invalidate();
                v.removeCallbacks(showPopupTask);
                // A tap at the point the view already holds changes nothing. Only a lifted touch
                // that reached a new point is drawn and applied; a cancelled one only ends.
                if (action == MotionEvent.ACTION_UP && touchMode == TouchMode.DRAW && hasMoved) {
                    magnifierView.drawAt(x, y);
                    magnifierView.applyAt(x, y);
                }
                // All per-gesture fields are reset here, so the next ACTION_DOWN starts from DRAW
                // with no leftover clamp or movement flag.
                magnifierView.setTouching(false);
                this.popupWindow.dismiss();

                magnifierView.setZooming(false);
                touchMode = TouchMode.UNDEFINED;
                borderDx = 0;
                borderDy = 0;
                hasMoved = false;
                if (callback != null)
                    callback.onTouchEnd();
                break;
        }
        return true;
    }

    /**
     * Distance between the first two pointers: (100,100) and (260,220) give sqrt(160² + 120²) =
     * 200. With fewer than two pointers the result is 0.
     */
    private float getSpan(MotionEvent event) {
        float span = 0.0f;
        if (event.getPointerCount() >= 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            span = (float) Math.sqrt(x * x + y * y);
        }

        return span;
    }

    /**
     * Midpoint of pointers 0 and 1, written into the given point so no object is created per move;
     * the event must hold two pointers.
     */
    private void computeMidpoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event
                .getY(1)) / 2);

    }

    /**
     * Copies the values, so later changes to the caller's RectF have no effect. The new bounds are
     * used from the next ACTION_DOWN sizing and the next draw.
     */
    public void setBorderRect(RectF rect) {
        this.borderRect.set(rect);
        Debug.d("test", " mBorderRect.width() = " + borderRect.width()
                + " mBorderRect.height()" + borderRect.height());
    }

    // 边框区域太小时缩小放大镜，空间足够时恢复默认大小
    private void updatePopupSize() {
        // If either side of borderRect is under 2r, the radius drops to half the smaller side:
        // with r=120, a 300 by 200 border gives r=100 and a 200 by 200 popup. An empty borderRect
        // gives a radius of 0.
        if (borderRect.height() < magnifierRadius * 2 || borderRect.width() < magnifierRadius * 2) {
            magnifierRadius = (int) (Math.min(borderRect.height(), borderRect.width()) / 2);
            if (popupWindow != null) {
                popupWindow = null;
                popupWindow = new PopupWindow(popupView, magnifierRadius << 1,
                        magnifierRadius << 1);
            } else {
                popupWindow = new PopupWindow(popupView, magnifierRadius << 1,
                        magnifierRadius << 1);
            }
            popupWindow.setAnimationStyle(android.R.style.Animation_Toast);

            if (popupRect != null) {
                popupRect.set(0, 0, magnifierRadius * 2, magnifierRadius * 2);
            } else {
                popupRect = new RectF(0, 0, magnifierRadius * 2, magnifierRadius * 2);
            }
        } else if (magnifierRadius < SavePaths.imageWidth / 6) {
            if (Math.min(borderRect.height(), borderRect.width()) / 2 <= SavePaths.imageWidth / 6) {
                magnifierRadius = (int) (Math.min(borderRect.height(), borderRect.width()) / 2);
            } else {
                magnifierRadius = SavePaths.imageWidth / 6;
            }
            if (popupWindow != null) {
                popupWindow = null;
                popupWindow = new PopupWindow(popupView, magnifierRadius << 1,
                        magnifierRadius << 1);
            } else {
                popupWindow = new PopupWindow(popupView, magnifierRadius << 1,
                        magnifierRadius << 1);
            }
            popupWindow.setAnimationStyle(android.R.style.Animation_Toast);

            if (popupRect != null) {
                popupRect.set(0, 0, magnifierRadius * 2, magnifierRadius * 2);
            } else {
                popupRect = new RectF(0, 0, magnifierRadius * 2, magnifierRadius * 2);
            }
        }


    }

    /**
     * Content of the popup window. Each draw crops the bitmap under popupRect and adds a marker
     * sized from the view's penSize.
     */
    class MagnifierPopupView extends View {
        /**
         * Read once from magnifierView.getMode on the first draw, where -1 means not yet read. The
         * paints below take their colours from it once, so a later mode change keeps the first
         * colours.
         */
        private int circleState = -1;
        private Paint bitmapPaint;
        private Paint roundRectPaint;
        private float cornerRadius;

        public MagnifierPopupView(Context context) {
            super(context);

            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setFilterBitmap(true);
            bitmapPaint.setColor(0xff008000);
            bitmapPaint.setStyle(Paint.Style.FILL);
            // SRC_IN draws the bitmap only where the rounded background is already opaque, which
            // gives the image rounded corners; the background has to be drawn first.
            bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            roundRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            roundRectPaint.setStyle(Paint.Style.FILL);
            roundRectPaint.setColor(getResources().getColor(R.color.beauty_embellish_bg));
            cornerRadius = context.getResources().getDimension(R.dimen.beauty_pop_view_round_coners);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (circleState == -1) {
                circleState = magnifierView.getMode();
            }
            float[] imageXY = new float[]{touchX, touchY};
            Matrix inverseMatrix = new Matrix();
            // imageMatrix has to be set before the first draw; its inverse maps view coordinates
            // back to bitmap pixels.
            imageMatrix.invert(inverseMatrix);

            // 手指在图片上的位置
            inverseMatrix.mapPoints(imageXY);

            RectF currentRect = new RectF();

            // Sides are checked top, bottom, left, right. With r=120, a touch at x=50 and
            // borderRect.left at 0, popupRect spans -70 to 170, so borderDx = 70 moves it to
            // 0..240.
            if (popupRect.top < borderRect.top) {
                borderDy = borderRect.top - popupRect.top;
                popupRect.offset(0, borderDy);
            }
            if (popupRect.bottom > borderRect.bottom) {
                borderDy = borderRect.bottom - popupRect.bottom;
                popupRect.offset(0, borderDy);
            }
            if (popupRect.left < borderRect.left) {
                borderDx = borderRect.left - popupRect.left;
                popupRect.offset(borderDx, 0);
            }
            if (popupRect.right > borderRect.right) {
                borderDx = borderRect.right - popupRect.right;
                popupRect.offset(borderDx, 0);
            }

            // 当前popupView在图片上显示位置的区域
            inverseMatrix.mapRect(currentRect, popupRect);
            // popupRect and dst are both 2r wide, so the cropped area is shown at the same scale
            // it has on screen.
            RectF dst = new RectF(0, 0, magnifierRadius * 2,
                    magnifierRadius * 2);
            if (borderPaint == null) {
                borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setColor(Color.WHITE);
                borderPaint.setAntiAlias(true);
                borderPaint.setStrokeWidth(2 * SavePaths.scale);
            }
            // Draw order: background, then the bitmap limited to it by SRC_IN, then the white
            // border on top.
            canvas.drawRoundRect(dst, cornerRadius, cornerRadius, roundRectPaint);
            // The int casts cut the source rectangle down to whole bitmap pixels.
            canvas.drawBitmap(bitmap,
                    new Rect((int) currentRect.left, (int) currentRect.top,
                            (int) currentRect.right, (int) currentRect.bottom),
                    dst, bitmapPaint);
            canvas.drawRoundRect(dst, cornerRadius, cornerRadius, borderPaint);
            // Marker paints are created once, on the first draw; modes other than 1 and 2 leave
            // their colour at the Paint default.
            if (strokePaint == null) {
                strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                strokePaint.setStyle(Paint.Style.STROKE);
                if (circleState == 1) {
                    strokePaint.setColor(0xFF00A2FF);
                } else if (circleState == 2) {
                    strokePaint.setColor(0xFFA9A9A9);
                }
                strokePaint.setAntiAlias(true);
                strokePaint.setStrokeWidth(2 * SavePaths.scale);
            }

            if (fillPaint == null) {
                fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                fillPaint.setStyle(Paint.Style.FILL);
                if (circleState == 1) {
                    fillPaint.setColor(0x4CFFFFFF);
                } else if (circleState == 2) {
                    fillPaint.setColor(0x4C080808);
                }
                fillPaint.setAntiAlias(true);
            }
            // The marker centre is moved back by the clamp shift so it sits under the finger; in
            // the example above, cx = 120 - 70 = 50.
            float cx = getWidth() / 2 - borderDx;
            float cy = getHeight() / 2 - borderDy;
            // Mode 1 draws a circle of diameter penSize times SavePaths.scale. Mode 2 draws a
            // circle of radius penSize plus a cross whose arms run penSize/3 each way from the
            // centre. Other modes show only the image.
            if (circleState == 1) {
                canvas.drawCircle(cx, cy, magnifierView.penSize
                        * SavePaths.scale / 2, fillPaint);
                canvas.drawCircle(cx, cy, magnifierView.penSize
                        * SavePaths.scale / 2, strokePaint);
            } else if (circleState == 2) {
                canvas.drawCircle(cx, cy, magnifierView.penSize,
                        fillPaint);
                canvas.drawCircle(cx, cy, magnifierView.penSize,
                        strokePaint);

                canvas.drawLine(cx - magnifierView.penSize / 3, cy, cx
                        + magnifierView.penSize / 3, cy, strokePaint);

                canvas.drawLine(cx, cy - magnifierView.penSize / 3, cx, cy
                        + magnifierView.penSize / 3, strokePaint);
            }
        }
    }

    Runnable showPopupTask = new Runnable() {

        @Override
        public void run() {
            // An already showing window is dismissed first, then shown again at popupPoint.x and
            // popupYOffset relative to magnifierView's window.
            if (canShow && (popupWindow != null) && magnifierView != null) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                popupWindow.showAtLocation(magnifierView, Gravity.LEFT
                        | Gravity.TOP, popupPoint.x, popupYOffset);
            }
        }
    };

    /**
     * onTouchEnd runs on ACTION_UP and ACTION_CANCEL. onLongPress runs from the gesture
     * detector's long press.
     */
    public interface MagnifierCallback {
        void onTouchEnd();

        void onLongPress();
    }

    /**
     * Also passes the flag to magnifierView. Here it only controls whether showPopupTask shows the
     * popup.
     */
    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
        magnifierView.setCanShow(canShow);
    }
}
