/*
 * A ViewPager whose paging can be switched off: while pagingEnabled is false, dispatch,
 * interception and handling all return false, so neither the pager nor its pages react to touches.
 */
package com.renvozo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoSwipeViewpager extends ViewPager {
    private boolean pagingEnabled;

    public NoSwipeViewpager(Context context) {
        super(context);
        this.pagingEnabled = true;
    }

    public NoSwipeViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pagingEnabled = true;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    /**
     * An exception from the pager's own measuring is caught and the view takes the spec sizes
     * instead (0 for an UNSPECIFIED spec), so layout carries on.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Exception e) {
            this.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        }
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return this.pagingEnabled ? super.dispatchTouchEvent(ev) : false;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        return this.pagingEnabled ? super.onTouchEvent(ev) : false;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.pagingEnabled ? super.onInterceptTouchEvent(ev) : false;
    }
}
