/*
 * Displays a bitmap over its original and turns touches into compare, pan, zoom, fling and tap
 * events. Each touch first goes through a GestureDetector, and its result on the down decides
 * whether a 200 ms timer is armed. When the timer fires, ShowBitmapListener is told to show. Any
 * lift, real move or second finger cancels the timer through initPaints and reports a hide. Moves
 * and second-finger downs go to the base view's matrix handling through touchMode, savedMatrix and
 * the pivots, and onDraw paints the layers from that state.
 */
package com.renvozo.meitupic.modularembellish.filter.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.uxkit.widget.FlingImageView;

public class PictureNormalView extends PictureBaseView {
    /**
     * Posted on a qualifying ACTION_DOWN and removed by initPaints; the same instance is reused so
     * that removeCallbacks finds any pending post.
     */
    private DelayedShowRunnable delayedShowRunnable = new DelayedShowRunnable();
    /**
     * True only between DelayedShowRunnable firing and the next initPaints, so a hide is reported
     * only after a show.
     */
    private boolean bitmapShowing = false;
    private ShowBitmapListener showBitmapListener = null;
    private FlingImageView.GestureListener flingListener = null;
    /**
     * Set through the three-argument setBitmap; when true, onDraw skips the original underlay and
     * the watermark and draws bitmap with the plain paint.
     */
    private boolean showOriginal = false;
    private SingleTapListener singleTapListener;

    public void setOnShowBitmapListener(ShowBitmapListener showBitmapListener) {
        this.showBitmapListener = showBitmapListener;
    }

    public void setOnFlingGestureListener(FlingImageView.GestureListener l) {
        this.flingListener = l;
    }

    public PictureNormalView(Context context) {
        this(context, null);
    }

    public PictureNormalView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(clickListener);
    }

    /**
     * Cancels the pending delayed show and, only if a show was already reported, reports a hide;
     * repeated calls report nothing more because bitmapShowing is cleared before the callback.
     */
    private void initPaints() {
        handler.removeCallbacks(delayedShowRunnable);
        if (showBitmapListener != null && bitmapShowing) {
            bitmapShowing = false;
            showBitmapListener.onShowBitmap(bitmapShowing);
        }
    }

    GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
            // Only single-pointer flings count, so a quick pinch never reaches onFling.
            if (e1.getPointerCount() < 2 && e2.getPointerCount() < 2) {
                final float startX = e1.getX();
                final float endX = e2.getX();
                float startY = e1.getY();
                float endY = e2.getY();
                float deltaX = Math.abs(startX - endX);
                float deltaY = Math.abs(startY - endY);
                // Vertical-dominant flings are rejected, and horizontal ones must travel at least
                // four touch slops: with touchSlop 8, a drag from x=300 to x=100 (deltaX 200,
                // above 32) passes.
                if (deltaY > deltaX) {
                    return false;
                }
                if (deltaX < touchSlop * 4) {
                    return false;
                }
                // startX 300 and endX 100 give 200, which is not below 0, so a right-to-left swipe
                // sends onFling(true); left-to-right sends false.
                if (startX - endX < 0) {
                    if (PictureNormalView.this.flingListener != null) {
                        PictureNormalView.this.flingListener.onFling(false);
                    }
                } else {
                    if (PictureNormalView.this.flingListener != null) {
                        PictureNormalView.this.flingListener.onFling(true);
                    }
                }
                return true;

            } else {
                return false;
            }
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down only inside the picture makes the detector's result true, and that
            // result is what arms the delayed show in onTouchEvent; the half alpha stays until the
            // pointer goes up.
            if (containsPoint(e.getX(), e.getY())) {
                filterPaint.setAlpha(127);
                invalidate();
                return true;
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            adjustToBounds(false, true, 0, false);
            invalidate();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (singleTapListener != null) {
                singleTapListener.onSingleTap();
                return true;
            }
            return false;
        }
    });

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // While the base view has an animation pending, touches are refused and any delayed or
        // active show is cancelled.
        if (animationPending) {
            if (showBitmapListener != null) {
                initPaints();
            }
            return false;
        }

        boolean detected = gestureDetector.onTouchEvent(event);
        // Platform press and click handling only sees events inside the picture; clicks end in
        // EmptyClickListener.
        if (containsPoint(event.getX(), event.getY())) {
            super.onTouchEvent(event);
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Snapshots the matrix and the down point; touchMode 1 is the state set at first
                // touch.
                savedMatrix.set(bitmapMatrix);
                dragVector.setPosition(event.getX(), event.getY());
                touchMode = 1;

                // pivotStart anchors the slop check in ACTION_MOVE and is refreshed only when a
                // listener exists, which is the only case where that check applies.
                if (showBitmapListener != null) {
                    pivotStart.copyFrom(dragVector);
                }
                // The 200 ms show is scheduled only when the detector consumed the down.
                if (detected) {
                    handler.postDelayed(delayedShowRunnable, 200);
                }

                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP: {
                // After a two-finger zoom, lifting any finger snaps the image through
                // adjustToBounds before the mode resets to 0.
                if (touchMode == 3) {
                    adjustToBounds(false, false, 0, true);
                }
                touchMode = 0;
                if (showBitmapListener != null) {
                    initPaints();
                }
                // Restores the full alpha that onDown lowered to 127.
                filterPaint.setAlpha(0xFF);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (showBitmapListener != null) {
                    pivotEnd.setPosition(event.getX(), event.getY());
                }
                // With a listener, small moves stay a press so the 200 ms show can still fire; a
                // larger move, or mode 2 or 3, cancels it and goes on to handleMultiTouch.
                // Example: with touchSlop 8, a distance of 5 from pivotStart returns false, and a
                // distance of 8 or more is handled.
                if (getDistance(pivotStart, pivotEnd) >= touchSlop || showBitmapListener == null || touchMode == 3 || touchMode == 2) {
                    if (showBitmapListener != null) {
                        initPaints();
                    }
                    handleMultiTouch(event);
                } else {
                    // Returning early also skips postInvalidate, because neither the matrix nor
                    // the paints were touched.
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger ends any pending show, then records the current matrix, finger
                // spacing and midpoint before switching to mode 3.
                if (showBitmapListener != null) {
                    initPaints();
                }

                savedMatrix.set(bitmapMatrix);
                lastDistance = getSpacing(event);
                calcMidPoint(midPoint, event);
                touchMode = 3; // two-finger zoom
                resetTapState();
                break;
            }
        }
        // Every handled event requests a redraw that is usable from any thread, and returning true
        // keeps the rest of the gesture coming to this view.
        postInvalidate();
        return true;
    }

    public void setBitmap(Bitmap bitmap, boolean fine, boolean showOriginal) {
        this.setBitmap(bitmap, fine);
        this.showOriginal = showOriginal;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (BitmapUtils.isAvailable(bitmap)) {
            syncMatrixValues();
            // The original is drawn beneath only when its size equals bitmap's; for example
            // 1024x768 under 1024x768 is drawn, but 1024x768 under 800x600 is not.
            if (BitmapUtils.isAvailable(originalBitmap) && !showOriginal) {
                if (originalBitmap.getWidth() == bitmap.getWidth() && originalBitmap.getHeight() == bitmap.getHeight()) {
                    drawAnimated(canvas, originalBitmap, paint);
                }
            }
            // Outside compare mode, smoothPaint draws the bitmap and the watermark goes on top
            // with filterPaint, whose alpha follows the press state.
            if (showOriginal) {
                drawAnimated(canvas, bitmap, paint);
            } else {
                drawAnimated(canvas, bitmap, smoothPaint);
                drawWaterMarker(canvas, filterPaint);
            }
            super.onDraw(canvas);
        }
    }

    /**
     * As an initializer it is assigned before the constructor bodies run, so the constructor's
     * setOnClickListener call gets the shared instance.
     */
    private View.OnClickListener clickListener = EmptyClickListener.getInstance();

    // The given listener is ignored; the view always keeps its own empty listener.
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(clickListener);
    }

    /**
     * Posted 200 ms after a consumed down; it sets bitmapShowing before notifying, so the next
     * initPaints reports the matching hide.
     */
    class DelayedShowRunnable implements Runnable {
        @Override
        public void run() {
            if (showBitmapListener != null) {
                bitmapShowing = true;
                showBitmapListener.onShowBitmap(true);
            }
        }
    }

    public interface ShowBitmapListener {

        void onShowBitmap(boolean show);
    }

    public void setOnSingleTapListener(SingleTapListener singleTapListener) {
        this.singleTapListener = singleTapListener;
    }

    public interface SingleTapListener {
        void onSingleTap();
    }
}
