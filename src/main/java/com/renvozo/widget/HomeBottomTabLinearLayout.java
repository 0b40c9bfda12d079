/*
 * Claims every touch that reaches the layout itself. LinearLayout's normal handling still runs
 * first, and the true return then keeps the event from passing to views behind the layout.
 */
package com.renvozo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout 防止底部扩散点击事件
 */
public class HomeBottomTabLinearLayout extends LinearLayout {

    public HomeBottomTabLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeBottomTabLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        return true;
    }

}
