/*
 * Linear layout with a switch that makes onInterceptTouchEvent return true, so children stop
 * getting touch events while it is on. It also has a hook that reports each setVisibility call to
 * one optional listener after the change, with the requested value.
 */
package com.renvozo.library.uxkit.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MaskableLinearLayout extends LinearLayout {

    public MaskableLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskableLinearLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    private boolean interceptTouchEvent = false;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the switch is off, the default LinearLayout interception decides.
        if (interceptTouchEvent) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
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
