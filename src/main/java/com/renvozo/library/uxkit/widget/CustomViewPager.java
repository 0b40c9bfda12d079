/*
 * A ViewPager whose paging can be turned off and whose page-scroll time can be fixed. When swiping
 * is disabled, both touch hooks return false without calling the superclass, so the pager neither
 * intercepts nor handles drags. setDurationScroll swaps ViewPager's private scroller through
 * reflection for a DurationScroller that ignores the requested scroll duration.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class CustomViewPager extends ViewPager {
    private boolean swipeEnabled = true;

    public CustomViewPager(Context ctx) {
        super(ctx);
    }

    public CustomViewPager(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    /**
     * There is no call to turn swiping back on; once disabled it stays disabled for this instance.
     */
    public void disableSwipe() {
        this.swipeEnabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.swipeEnabled && super.onTouchEvent(event);
    }

    public void setDurationScroll(int duration) {
        try {
            // Depends on the private field being named mScroller; if lookup or assignment fails,
            // the trace is printed and the default scroller stays in place.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            DurationScroller mScroller = new DurationScroller(getContext(), duration);
            mField.set(this, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class DurationScroller extends Scroller {

        private int duration = 1;

        public DurationScroller(Context context, int duration) {
            super(context, new DecelerateInterpolator());
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Replaces every requested duration with the fixed one, so page changes take the same
            // time whatever the distance.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }
}
