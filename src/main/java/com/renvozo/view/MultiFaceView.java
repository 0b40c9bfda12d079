/*
 * Adds pinch zoom, two-finger rotation and double-tap handling to the shared face view by changing
 * the base view's imageMatrix. onTouchEvent first passes each event to the base view, then tracks
 * the gesture in flags (1 one finger, 2 pinch, 0 after a lift) and changes the matrix step by
 * step, and finally feeds the event to a GestureDetector for double taps and long presses. When a
 * pinch ends, adjustFit settles the matrix. Long-press start and end go out through
 * LongPressListener, and doubleTapped stops a double tap from also counting as a long press.
 */
package com.renvozo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.util.MultiTouchUtil;

public class MultiFaceView extends MultiFaceBaseView {

    /**
     * 是否是第一次切换时需要重绘
     */
    private boolean isFirstEnter;

    public void setmIsFirstEnter(boolean mIsFirstEnter) {
        this.isFirstEnter = mIsFirstEnter;
    }

    public MultiFaceView(Context context) {
        super(context);
    }

    public MultiFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showBitmap(Bitmap bm, boolean isResize, boolean isDrawFace) {
        Bitmap res = bm;
        if (isResize) {
            res = resizeBitmap(bm);
        }
        setDisplayBitmap(res, isDrawFace);
    }

    /**
     * When this is false, or locked is set, onTouchEvent returns false at once, so neither the
     * base view nor the gesture detector sees the event, and a refused ACTION_DOWN loses the rest
     * of that gesture.
     */
    public boolean canTouch = true;
    public void setIsCanTouch(boolean b) {
        this.canTouch = b;
    }

    /**
     * When this is false, onDraw draws nothing, not even the base view's content.
     */
    public boolean openDrawMethod = true;

    public void setOpenDrawMethod(boolean flag) {
        this.openDrawMethod = flag;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!openDrawMethod) {
            return;
        }
        if (isFirstEnter) {
            drawAndFinish(canvas, true);
        } else {
            super.onDraw(canvas);
        }
    }

    private float downX = 0;
    private float downY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canTouch || locked) {
            return false;
        }
        super.onTouchEvent(event);

        // Masking drops the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
        // whichever finger caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                flags = 1;// 单指按下
                translateX = event.getX();
                translateY = event.getY();
                downX = event.getX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                flags = 2;// 双指缩放
                // The spacing, angle and midpoint stored here are what the first ACTION_MOVE
                // compares against.
                initialScale = MultiTouchUtil.getSpacing(event);
                initialRotation = MultiTouchUtil.getRotation(event);
                MultiTouchUtil.midPoint(pivot, event);
                break;

            case MotionEvent.ACTION_MOVE:
                if (flags == 2) {
                    // Each move applies only the change since the previous move, e.g. spacing 200
                    // then 220 gives chanageScale 1.1, and the stored spacing, angle and pivot
                    // then move on to the current values.
                    float rotation = MultiTouchUtil.getRotation(event) - initialRotation;
                    float scale = MultiTouchUtil.getSpacing(event);

                    float chanageScale = scale / initialScale;

                    PointF midPoint = new PointF();
                    MultiTouchUtil.midPoint(midPoint, event);// 两指中点

                    float[] m = new float[9];
                    imageMatrix.getValues(m);
                    // m[0] over the fit scale is the zoom relative to fit; once that is 0.5 or
                    // less, a pinch inward only pans, while spreading the fingers still zooms in.
                    float xZoomScale = m[0] / getFitScale();
                    if (xZoomScale <= 0.5 && chanageScale < 1) {
                        imageMatrix.postTranslate(midPoint.x - pivot.x, midPoint.y - pivot.y);// 位移
                    } else {
                        imageMatrix.postTranslate(midPoint.x - pivot.x, midPoint.y - pivot.y);// 位移
                        // The scale is applied about the previous pivot after the pan, and the
                        // pivot then moves to the new midpoint for the next step.
                        imageMatrix.postScale(chanageScale, chanageScale, pivot.x, pivot.y);// 缩放
                    }

                    initialScale = scale;
                    initialRotation += rotation;
                    pivot.set(midPoint);

                    if (supportRotary) {
                        imageMatrix.postRotate(rotation, midPoint.x, midPoint.y);// 旋转
                    }

                    invalidate();
                } else if (flags == 1) {// 拖动
                    translateX = event.getX();
                    translateY = event.getY();
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (flags == 2) {
                    adjustFit(false, false, 0, true);
                }
                // Any lift resets flags to 0, so a finger left down after a pinch does nothing
                // until a new gesture starts.
                flags = 0;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (flags == 2) {
                    adjustFit(false, false, 0, true);
                }
                flags = 0;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (flags == 2) {
                    adjustFit(false, false, 0, true);
                }
                flags = 0;
                doubleTapped = false;
                invalidate();
                if (touchListener != null) {
                    // The listener gets false at the end of every gesture, whether or not a long
                    // press began.
                    touchListener.onLongPressChanged(false);
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view, and the detector sees
        // each event that passes the canTouch check.
        gestureDetector.onTouchEvent(event);

        return true;
    }

    @Override
    public void onAnimateScale(float factor) {

    }

    /**
     * Set by a double tap and checked in onLongPress so that holding after a double tap reports no
     * long press; cleared on ACTION_UP.
     */
    private boolean doubleTapped = false;

    GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            doubleTapped = true;
            RectF rectF = new RectF(0, 0, getBitmapWidth(), getBitmapHeight());
            imageMatrix.mapRect(rectF);
            Debug.d("rectF", (e.getY() - rectF.top) + "");
            // Zooming at the tap happens only from the starting fit-and-anchor state and only when
            // the tap lands on the mapped image; any other double tap calls adjustFit instead.
            if (initPaint() && e.getX() > rectF.left && e.getX() < rectF.right && e.getY() > rectF.top && e.getY() < rectF.bottom) {// 是否是初始状态
                if (doubleTapZoom)
                    zoomAtTouch(e);
            } else {
                adjustFit(false, true, 0, false);
            }
            invalidate();

            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // onLongPress receives the down event of the held press, so the ACTION_DOWN branch is
            // the one normally taken.
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (doubleTapped) {
                        doubleTapped = false;
                        return;
                    }

                    if (touchListener != null) {
                        touchListener.onLongPressChanged(true);
                    }

                    break;
                case MotionEvent.ACTION_UP:
                default:
                    doubleTapped = false;
                    return;
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    });
    private boolean doubleTapZoom = true;

    /**
     * True at the starting placement: e.g. m[0] 0.5 with fit scale 0.5 gives offset 0, and the
     * translation must match the anchor within 0.0001 on both axes to allow for float rounding.
     */
    public boolean initPaint() {
        float[] m = new float[9];
        imageMatrix.getValues(m);

        float xZoomScale = m[0] / getFitScale();
        float scaleOffset = xZoomScale - 1;
        return scaleOffset >= -0.0001 && scaleOffset <= 0.0001// 是否是原始比例
                && Math.abs(m[Matrix.MTRANS_X] - getAnchorX()) <= 0.0001 && Math.abs(m[Matrix.MTRANS_Y] - getAnchorY()) <= 0.0001;// 是否已经移动到锚点区域
    }

    private LongPressListener touchListener;

    public void setOnTouchBitmapInterface(LongPressListener listener) {
        touchListener = listener;
    }

    public interface LongPressListener {
        void onLongPressChanged(boolean on);
    }

}
