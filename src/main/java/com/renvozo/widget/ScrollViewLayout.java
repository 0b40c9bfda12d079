/*
 * Horizontal pager over a LinearLayout's children, treating each child as one page as wide as the
 * first child. onInterceptTouchEvent records the down position and takes the gesture once the
 * finger drifts past the touch slop. onTouchEvent then scrolls with the finger, clamped between 0
 * and totalWidth minus the screen width. On release, settlePage picks the next, previous or
 * current page and animates there with the Scroller, which computeScroll steps frame by frame. The
 * last page is aligned so its right edge meets the screen's right edge.
 */
package com.renvozo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class ScrollViewLayout extends LinearLayout {

    private Scroller scroller;
    private int currentPage = 0;
    private int pageWidth;
    private int totalWidth;
    private int downTouchX;
    private int lastTouchX;
    private int touchSlop;
    private boolean touchable = true;
    private boolean goingNext = false;
    private int screenWidth;
    private int downScrollX;
    private View pageViews[];
    private VelocityTracker velocityTracker;
    private float xVelocity;
    private OnPageChangeListener pageChangeListener;
    private OnScrollListener scrollListener;

    public ScrollViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context, new DecelerateInterpolator());
        // The screen width, not the view's own width, sets the right-most scroll position.
        screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnChangePageListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            pageViews = new View[getChildCount()];
            for (int i = 0; i < getChildCount(); i++)
                pageViews[i] = getChildAt(i);
            // Requires at least one child, and takes the page width from the first child only.
            // Example: three children 400 px wide give totalWidth 1200.
            pageWidth = getChildAt(0).getWidth();
            totalWidth = pageWidth * getChildCount();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            // postInvalidate keeps computeScroll running every frame until the Scroller finishes.
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastTouchX = (int) ev.getX();
            downTouchX = (int) ev.getX();
            // DOWN is recorded here because onTouchEvent does nothing on DOWN, while this method
            // sees every DOWN before a child can take the gesture.
            downScrollX = getScrollX();
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(ev.getX() - downTouchX) > touchSlop) {
                intercepted = true;
            }
            if (intercepted) {
                // Once dragging starts, the parent is asked not to intercept. UP and CANCEL lift
                // that request and fall through to default, so their return value comes from
                // super.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            getParent().requestDisallowInterceptTouchEvent(false);
        default:
            intercepted = super.onInterceptTouchEvent(ev);
            break;
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchable) {
            return false;
        }

        trackVelocity(ev);
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_MOVE:
            // Scrolls by lastTouchX minus the new x: a finger moving 30 px left scrolls the
            // content 30 px forward.
            scrollBy(-(int) ev.getX() + lastTouchX, 0);
            lastTouchX = (int) ev.getX();
            // A unit of 1 gives pixels per millisecond, so the ±0.5 thresholds in settlePage mean
            // 500 px/s.
            velocityTracker.computeCurrentVelocity(1);
            xVelocity = velocityTracker.getXVelocity();
            clampScrollX();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // The direction comes from the whole gesture, not the last move: ending left of the
            // down point means forward.
            if (ev.getX() > downTouchX) {
                goingNext = false;
            } else {
                goingNext = true;
            }
            settlePage();
            releaseVelocityTracker();
            break;
        }
        return true;
    }

    public void smoothScrollBy(int distance) {
        // Fixed 300 ms Scroller run from the current scrollX; computeScroll applies it.
        scroller.startScroll(getScrollX(), 0, distance, 0, 300);
        invalidate();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Reports old minus new scroll, which is positive when the content moves right.
            scrollListener.onScrolled(oldl - l);
        }
    }

    public void scrollToCurrentPage() {
        // Example: 4 pages 300 px wide on a 720-px screen put page 1 at 300 and the last page at
        // 1200-720 = 480.
        if (currentPage == 0) {
            setScrollX(0);
        } else if (currentPage == pageViews.length - 1) {
            setScrollX(totalWidth - screenWidth);
        } else {
            int singleWidth = (int) (((float) totalWidth) / pageViews.length);
            setScrollX(singleWidth * currentPage);
        }
    }

    private void settlePage() {
        // Branches in order: forward to an inner page by speed or by half a page of drag; forward
        // onto the last page, right-aligned; back one page; on the last page without enough back
        // swipe, re-align to the right edge; otherwise snap back to the current page. Example:
        // with pageWidth 300 and 4 pages, a 160-px forward drag on page 1 passes 150, so the view
        // scrolls to 600 and becomes page 2.
        if ((xVelocity < -0.5f || getScrollX() - downScrollX >= pageWidth / 2)
                && currentPage < pageViews.length - 2 && goingNext) {
            smoothScrollBy((currentPage + 1) * pageWidth - getScrollX());
            currentPage++;
            if (pageChangeListener != null) {
                pageChangeListener.onPageChanged(currentPage);
            }
        } else if (currentPage == pageViews.length - 2 && goingNext
                && (xVelocity < -0.5f || getScrollX() - downScrollX >= pageWidth / 2)) {
            smoothScrollBy(totalWidth - screenWidth - getScrollX());
            currentPage++;
            if (pageChangeListener != null) {
                pageChangeListener.onPageChanged(currentPage);
            }
        } else if (currentPage > 0 && !goingNext
                && (xVelocity > 0.5f || downScrollX - getScrollX() >= pageWidth / 2)) {
            smoothScrollBy(-getScrollX() + (currentPage - 1) * pageWidth);
            currentPage--;
            if (pageChangeListener != null) {
                pageChangeListener.onPageChanged(currentPage);
            }
        } else if (currentPage == pageViews.length - 1 && !goingNext) {
            smoothScrollBy(totalWidth - getScrollX() - screenWidth);
        } else if (currentPage != pageViews.length - 1) {
            smoothScrollBy(currentPage * pageWidth - getScrollX());
        }
    }

    private void clampScrollX() {
        // Range is 0 to totalWidth - screenWidth, for example 0 to 480 for 1200 px of pages on a
        // 720-px screen.
        if (getScrollX() <= 0)
            setScrollX(0);
        else {
            if (getScrollX() >= totalWidth - screenWidth) {
                setScrollX(totalWidth - screenWidth);
            }
        }
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            // Obtained on the first event of each gesture, since releaseVelocityTracker sets it
            // back to null.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            // The tracker is freed at UP or CANCEL, and the next event obtains a new one.
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public int getCurrentPageIndex() {
        return currentPage;
    }

    public int getViewWidth() {
        // Returns the page width taken from the first child, not this layout's own width.
        return pageWidth;
    }

    public interface OnPageChangeListener {
        public void onPageChanged(int currentIndex);
    }

    public interface OnScrollListener {
        public void onScrolled(int dx);
    }
}
