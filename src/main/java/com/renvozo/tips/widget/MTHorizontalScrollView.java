/*
 * A HorizontalScrollView that forwards each scroll change to one optional listener, passing only
 * the new horizontal offset. OnScrollChangedListener adds nothing to OnScrollListener, so a
 * listener of either type can be set.
 */
package com.renvozo.tips.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动时通知监听者，用于刷新词条气泡位置
 */
public class MTHorizontalScrollView extends HorizontalScrollView {
    private OnScrollListener scrollListener;

    public MTHorizontalScrollView(Context context) {
        super(context);
    }

    public MTHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener runs after super has handled the change and receives l alone; t, oldl and
        // oldt are dropped. With no listener set, nothing is called.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l);
        }
    }

    public interface OnScrollListener {
        void onScrollChanged(int scrollX);
    }

    public interface OnScrollChangedListener extends OnScrollListener {
    }
}
