/*
 * NestedScrollView that declines to intercept a touch stream its gesture detector judges
 * horizontal, leaving that stream to child views, and otherwise scrolls vertically as usual.
 */
package com.renvozo.meitupic.modularmaterialcenter.widget.recycleview;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class VerticalScrollView extends NestedScrollView {

    private GestureDetector gestureDetector;

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new HorizontalScrollListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean scroll = super.onInterceptTouchEvent(ev);
        // The detector returns true once a scroll step moves more horizontally than vertically,
        // and interception is then refused.
        boolean hScroll = !gestureDetector.onTouchEvent(ev);
        return scroll && hScroll;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!super.onTouchEvent(ev)) {
        }
        // Always consumes the event, whether or not the parent handled it.
        return true;
    }

    class HorizontalScrollListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // E.g. distanceX 10 and distanceY 3 count as horizontal; equal distances do not.
            return Math.abs(distanceY) < Math.abs(distanceX);
        }

    }
}
