/*
 * Paging runs through one Runnable that pages forward and then reposts itself only while
 * autoScrolling is set. startAutoScroll and stopAutoScroll set that flag and post or cancel the
 * task. While the flag is set, touch handling cancels the task on press and posts it again a full
 * interval after release or cancel.
 */
package com.renvozo.meitupic.modularmaterialcenter.widget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 按间隔自动翻到下一页的 ViewPager；手指按下时暂停，抬起后继续。
 */
public class AutoScrollViewPager extends ViewPager {

    private long interval = 3000;
    private boolean autoScrolling;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // With 3 pages, item 2 moves to (2 + 1) % 3 = 0, so the banner wraps to the first
                // page. A single page or no adapter only reschedules.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            if (autoScrolling) {
                postDelayed(this, interval);
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        autoScrolling = true;
        // Removing before posting keeps a single pending task, so repeated starts don't make pages
        // turn faster.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        removeCallbacks(scrollTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (autoScrolling) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                removeCallbacks(scrollTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(scrollTask);
                postDelayed(scrollTask, interval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
