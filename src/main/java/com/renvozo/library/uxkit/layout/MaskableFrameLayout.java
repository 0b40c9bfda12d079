/*
 * Frame layout with a switch that lets it take every touch event away from its children, plus a
 * hook that reports each setVisibility call. While interception is on, onInterceptTouchEvent
 * returns true, so children stop receiving events and this layout handles them. The listener runs
 * after the change with the requested value, even when that value equals the current visibility.
 */
package com.renvozo.library.uxkit.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MaskableFrameLayout extends FrameLayout {
    public MaskableFrameLayout(Context context) {
        this(context, null);
    }

    public MaskableFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    private boolean interceptTouchEvent = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouchEvent || super.onInterceptTouchEvent(ev);
    }

    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        this.interceptTouchEvent = interceptTouchEvent;
    }

    private VisibilityListener listener;

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (listener != null) {
            listener.onVisibilityChanged(visibility);
        }
    }

    public void setOnChangeListener(VisibilityListener listener) {
        this.listener = listener;
    }

    public interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }
}
