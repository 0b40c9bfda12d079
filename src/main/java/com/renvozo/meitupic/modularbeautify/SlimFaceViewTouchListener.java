/*
 * Turns touches on a SlimFaceView into either a one-finger stroke from a start point to an end
 * point, or a two-finger pinch that scales and pans the bitmap. A GestureDetector sees every event
 * first: it reports long presses through the callback and refits the image on double tap. onTouch
 * then tracks the gesture across events in fields: the down point, touchMode, pointerState, the
 * last pinch spacing and midpoint, and suppressUp. A stroke reaches the view through dispatchRange
 * only if the finger moved more than 30 pixels on some axis and no second finger was lifted first.
 */
package com.renvozo.meitupic.modularbeautify;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.library.util.Debug.Debug;

public class SlimFaceViewTouchListener implements View.OnTouchListener {
    private static String TAG = "LocationListener";
    private TouchCallback callback;
    private SlimFaceView slimFaceView;
    private float upX;  //抬起点的x坐标，用于计算线段
    private float upY;
    private float downX;
    private float downY;
    /**
     * Set when a second finger lifts, so that the following ACTION_UP does not dispatch a stroke;
     * that ACTION_UP, or a cancel, clears it again.
     */
    private boolean suppressUp = false;
    /* 手势Touch相关 */
    private TouchMode touchMode = TouchMode.UNDEFINED;
    private PointF midPoint = new PointF();
    /**
     * Finger distance at the previous pinch step, used as the divisor of the scale ratio.
     * PINCHZOOM is only entered when this exceeds 10, so the division never sees zero.
     */
    private float lastSpacing = 1.0f;
    /**
     * Pinch midpoint at the previous step; each move pans by the current midpoint minus this one.
     */
    private PointF lastMidPoint = new PointF();
    /**
     * Distance on each axis from the down point, measured at the latest DRAW move (not at the up
     * point). Reset on ACTION_DOWN and read on ACTION_UP to decide whether the stroke counts.
     */
    float moveDx = 0f;
    float moveDy = 0f;
    /**
     * 当前触点状态。
     * 0:无事件;
     * 2:多点按下;
     */
    protected int pointerState = 0;

    public SlimFaceViewTouchListener(Context context, SlimFaceView slimFaceView) {
        this.slimFaceView = slimFaceView;
    }

    public void setTouchCallback(TouchCallback callback) {
        this.callback = callback;
    }

    /**
     * Fed every event at the start of onTouch, so long press and double tap are detected whatever
     * the switch below does with the same event.
     */
    private GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if (callback != null) {
                callback.onLongPress();
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Maps the bitmap's bounds through the view's bitmap matrix to get the image rectangle
            // on screen, so the tap can be tested against what is visible.
            RectF imgRectf = new RectF(0, 0, slimFaceView.getBitmapWidth(), slimFaceView.getBitmapHeight());
            slimFaceView.getBitmapMatrix().mapRect(imgRectf);
            Debug.d("rectF", "" + (e.getY() - imgRectf.top));
            // Refits the image when it is zoomed or panned away from its fit state, or when the
            // tap falls outside the image. A tap inside an image already at its fit state changes
            // nothing but a redraw.
            if (!isInitialState() || !(e.getX() > imgRectf.left && e.getX() < imgRectf.right &&
                    e.getY() > imgRectf.top && e.getY() < imgRectf.bottom)) {
                //超过一倍显示，双击返回
                slimFaceView.adjustFit(false, true, 0f, false   );
            }
            slimFaceView.invalidate();
            return super.onDoubleTap(e);
        }
    });

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        int nEventCode;
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // ACTION_MASK strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match
        // whichever finger caused them.
        nEventCode = event.getAction() & MotionEvent.ACTION_MASK;
        float x = event.getX();
        float y = event.getY();

        switch (nEventCode) {
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.i(TAG, "2down");
                // Marks the gesture as multi-touch, so that lifting or cancelling it later runs
                // updateBounds and adjustFit exactly once, then resets to 0.
                pointerState = 2;
                lastSpacing = spacing(event);
                slimFaceView.setStartVisible(false);
                slimFaceView.setFinalVisible(false);
                // Fingers 10 pixels apart or closer give an unstable ratio, so the mode stays
                // UNDEFINED and later moves are ignored. Fewer than two pointers gives a spacing
                // of 0, which lands here too.
                if (lastSpacing > 10f) {
                    computeMidPoint(lastMidPoint, event);
                    slimFaceView.setPivot(lastMidPoint);
                    touchMode = TouchMode.PINCHZOOM;
                } else {
                    touchMode = TouchMode.UNDEFINED;
                }
                break;
            // A second finger lifting ends the pinch. pointerState drops to 0 here, so the later
            // ACTION_UP does not refit a second time.
            case MotionEvent.ACTION_POINTER_UP:
                if (pointerState == 2) {
                    slimFaceView.updateBounds();
                    slimFaceView.adjustFit(false, false, 0, true);
                }
                pointerState = 0;
                slimFaceView.invalidate();
                Log.i(TAG, "2up");
                suppressUp = true;
                slimFaceView.setStartVisible(false);
                slimFaceView.setFinalVisible(false);
                break;
            case MotionEvent.ACTION_DOWN:
                Log.i(TAG, "1down");
                moveDx = 0f;
                moveDy = 0f;
                // A fresh single touch always starts as a stroke, even if an earlier gesture was a
                // pinch.
                touchMode = TouchMode.DRAW;
                downX = x;
                downY = y;
                slimFaceView.setStartVisible(true);
                slimFaceView.setStartPoint(downX, downY);
                slimFaceView.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (pointerState == 2) {
                    slimFaceView.updateBounds();
                    slimFaceView.adjustFit(false, false, 0, true);
                }
                pointerState = 0;
                slimFaceView.invalidate();
                Log.i(TAG, "1up");
                upX = x;
                upY = y;

                slimFaceView.setStartVisible(false);
                slimFaceView.setFinalVisible(false);
                slimFaceView.setDragging(false);
                // Example: down at (100,100) and last move at (120,140) give moveDx 20 and moveDy
                // 40, so the stroke is dispatched. The else branch clears suppressUp, so only one
                // ACTION_UP is swallowed after a pinch.
                if (!suppressUp && (moveDx > 30f || moveDy > 30f)) {
                    slimFaceView.dispatchRange(downX, downY, upX, upY);
                } else {
                    suppressUp = false;
                }

                // Zeroes the stroke so stale coordinates cannot leak into the next gesture.
                downX = 0f;
                downY = 0f;
                upX = 0f;
                upY = 0f;
                touchMode = TouchMode.UNDEFINED;
                if (callback != null) {
                    callback.onTouchUp();
                }
                break;
            // Runs the same cleanup as ACTION_UP but never dispatches a stroke, and clears
            // suppressUp unconditionally.
            case MotionEvent.ACTION_CANCEL:
                if (pointerState == 2) {
                    slimFaceView.updateBounds();
                    slimFaceView.adjustFit(false, false, 0, true);
                }
                pointerState = 0;
                slimFaceView.setStartVisible(false);
                slimFaceView.setFinalVisible(false);
                slimFaceView.setDragging(false);
                suppressUp = false;
                touchMode = TouchMode.UNDEFINED;
                slimFaceView.invalidate();
                if (callback != null) {
                    callback.onTouchUp();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TouchMode.PINCHZOOM) {
                    Log.i(TAG, "PINCHZOOM move");
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        slimFaceView.setDragging(true);
                        // Scale is relative to the previous step. Example: lastSpacing 200 and
                        // newDist 220 give 1.1, applied on top of the scale already reached.
                        float scale = newDist / lastSpacing;
                        computeMidPoint(midPoint, event);
                        // The pivot is the average of the previous and current midpoints, so the
                        // zoom centre follows the fingers smoothly.
                        float mx = (lastMidPoint.x + midPoint.x) / 2;
                        float my = (lastMidPoint.y + midPoint.y) / 2;
                        slimFaceView.setTouchPoint(mx, my);
                        float offx = midPoint.x - lastMidPoint.x;
                        float offy = midPoint.y - lastMidPoint.y;
                        Log.i(TAG, "offx=" + offx + "offy=" + offy);
                        computeMidPoint(lastMidPoint, event);
                        slimFaceView.scaleAt(mx, my, scale, scale);
                        slimFaceView.translate(offx, offy);
                        // The current spacing and midpoint become the baseline, so each move
                        // applies only the change since the last one.
                        lastSpacing = newDist;
                        lastMidPoint.set(midPoint);
                    }
                } else if (touchMode == TouchMode.DRAW) {
                    moveDx = Math.abs(event.getX() - downX);
                    moveDy = Math.abs(event.getY() - downY);
                    // The end marker appears only past the same 30-pixel threshold that ACTION_UP
                    // uses to accept the stroke.
                    if (moveDx > 30f || moveDy > 30f) {
                        slimFaceView.setFinalVisible(true);
                        slimFaceView.setFinalPoint(x, y);
                        slimFaceView.invalidate();
                    }
                }
                break;

            default:
                break;
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * 图片是否处于适配缩放且位于锚点位置
     */
    public boolean isInitialState() {
        // Fit state means the X scale divided by the fit scale is 1, and the translation equals
        // the anchor, each within 0.0001. Example: MSCALE_X 0.5 with fit scale 0.5 gives zoom 1.
        // The Y scale is not checked.
        Matrix matrix = slimFaceView.getBitmapMatrix();
        float[] values = new float[9];
        matrix.getValues(values);
        float zoom = values[Matrix.MSCALE_X] / slimFaceView.getFitScale();
        return zoom - 1 >= -0.0001 && zoom - 1 <= 0.0001 && values[Matrix.MTRANS_X] - slimFaceView.getAnchorX() >= -0.0001 &&
                values[Matrix.MTRANS_X] - slimFaceView.getAnchorX() <= 0.0001 &&
                values[Matrix.MTRANS_Y] - slimFaceView.getAnchorY() >= -0.0001 &&
                values[Matrix.MTRANS_Y] - slimFaceView.getAnchorY() <= 0.0001;
    }

    /**
     * Euclidean distance between pointers 0 and 1; 0 when fewer than two pointers are down.
     */
    private float spacing(MotionEvent event) {
        float f = 0;

        if (event.getPointerCount() >= 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);

            f = (float) Math.sqrt(x * x + y * y);
        }

        return f;
    }

    /**
     * Needs two pointers. Its callers run only after a spacing above 10, which implies at least
     * two.
     */
    private void computeMidPoint(PointF pointf, MotionEvent event) {
        pointf.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    /**
     * onTouchUp fires on both ACTION_UP and ACTION_CANCEL.
     */
    public interface TouchCallback {
        void onTouchUp();

        void onLongPress();
    }

    private enum TouchMode {
        UNDEFINED,
        DRAW,
        PINCHZOOM
    }
}
