/*
 * The layout collapses its header by scrolling its own content. The first child is the header, and
 * its measured height is the scroll limit. The last child is measured at the full layout height so
 * it still fills the view once the header is gone. Interception claims a drag past the touch slop
 * if it can collapse the header, or expand it while the helper reports the content at its top.
 */
package com.renvozo.meitupic.modularmaterialcenter.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 可折叠头部的纵向容器：第一个子 View 是头部，上滑先把头部滚出，下滑时内容（由 ScrollableViewChecker 判断）到顶后再展开头部。
 */
public class ScrollableLayout extends LinearLayout {

    private final ScrollableViewChecker helper = new ScrollableViewChecker();
    private final int touchSlop;
    private float lastY;
    private boolean dragging;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ScrollableViewChecker getHelper() {
        return helper;
    }

    private int getMaxScrollY() {
        View header = getChildCount() > 0 ? getChildAt(0) : null;
        // A gone or missing header gives 0, so the layout cannot scroll.
        return header == null || header.getVisibility() == GONE ? 0 : header.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 内容区多出头部的高度，头部滚出后内容仍铺满
        if (getChildCount() > 1) {
            View content = getChildAt(getChildCount() - 1);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            content.measure(MeasureSpec.makeMeasureSpec(content.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY - ev.getY();
                if (Math.abs(dy) > touchSlop) {
                    // dy is positive for an upward finger move: lastY 500 and y 480 give dy 20,
                    // which collapses the header while scrollY is still below the header height.
                    boolean collapse = dy > 0 && getScrollY() < getMaxScrollY();
                    boolean expand = dy < 0 && getScrollY() > 0 && helper.isAtTop();
                    if (collapse || expand) {
                        dragging = true;
                        // Resetting lastY here makes the first scroll in onTouchEvent start from
                        // the point of interception rather than from the down position.
                        lastY = ev.getY();
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY - ev.getY();
                lastY = ev.getY();
                // With header height 200, scrollY 190 and dy 30, the target of 220 is clamped to
                // 200.
                scrollTo(0, (int) Math.max(0, Math.min(getMaxScrollY(), getScrollY() + dy)));
                return true;
            default:
                dragging = false;
                return true;
        }
    }
}
