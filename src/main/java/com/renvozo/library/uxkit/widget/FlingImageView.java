/*
 * Turns touches on an image into four callbacks for an outside listener: press down, long press,
 * release, and a horizontal fling with its direction. The view registers itself as its own touch
 * listener and feeds every event to a GestureDetector. The detector's handler forwards onDown,
 * onLongPress and onFling, while release is reported directly on ACTION_UP or ACTION_CANCEL. Every
 * callback is skipped while no listener is set.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * @description :可以监听滑向左右的ImageView
 */
public class FlingImageView extends AppCompatImageView implements View.OnTouchListener {
    /**
     * 外部自定义监听器
     */
    private GestureListener externalListener = null;

    private int touchSlop;
    private GestureDetector gestureDetector;

    public FlingImageView(Context context) {
        super(context);

        init(context);
    }

    public FlingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public FlingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        // Twice the system touch slop. onFling multiplies it by 4 again, so a fling must travel 8
        // times the system slop horizontally, for example 64 px when the system slop is 8 px.
        touchSlop = 2 * viewConfiguration.getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureHandler());
        setOnTouchListener(this);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }

        final int action = event.getAction();

        // Release is reported after the detector has seen the same event, so a fling callback
        // comes before onTouchUp.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (externalListener != null) {
                externalListener.onTouchUp();
            }
        }

        // Consuming every event keeps the whole gesture coming to this view, and the detector
        // needs the final up event to recognise a fling.
        return true;
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if (externalListener != null) {
                externalListener.onLongPress();
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            if (externalListener != null) {
                externalListener.onDown();
            }
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            final float x1 = e1.getX();//滑动开始点
            final float x2 = e2.getX();//滑动结束点
            if (Math.abs(x1 - x2) < touchSlop * 4) {
                return false;
            }
            // dx is start minus end, so a positive value means the finger moved left and
            // onFling(true) is sent; for example, moving from x 300 to x 100 gives dx 200, a left
            // fling.
            final float dx = x1 - x2;
            if (dx < 0) {//右滑
                if (externalListener != null) {
                    externalListener.onFling(false);
                }
            } else {
                if (externalListener != null) {
                    externalListener.onFling(true);
                }
            }
            return true;
        }
    }

    public void setExternalGestureListener(GestureListener listener) {
        externalListener = listener;
    }

    public interface GestureListener {
        /**
         * 左右滑动时回调
         *
         * @param isToLeft 是否是左滑的行为
         */
        void onFling(boolean isToLeft);

        void onDown();

        void onTouchUp();

        void onLongPress();
    }
}
