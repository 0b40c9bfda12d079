package com.renvozo.feedback.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 下拉刷新容器: a loading header above the refreshable view. Pulling down while the view is at its
 * start (and the mode allows it) past the header's height starts a refresh and calls the listener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private View headerView;
    private Mode mode = Mode.PULL_FROM_START;
    private Mode curMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean noMoreData;
    private boolean beingDragged;
    private float initialY;
    private final int touchSlop;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its first row at the top, so a pull may begin. */
    protected abstract boolean isReadyForPullStart();

    public T getRefreshableView() {
        return refreshableView;
    }

    /** Adds the loading header (hidden until a refresh runs). */
    public void initRefreshView() {
        if (headerView == null) {
            ProgressBar progress = new ProgressBar(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            headerView = progress;
            headerView.setVisibility(GONE);
            addView(headerView, 0, lp);
        }
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** The direction of the refresh about to run (this list refreshes from its start only). */
    public void setCurMode(Mode mode) {
        curMode = mode;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the header and calls the listener, as a finished pull does. */
    public void setRefreshing() {
        refreshing = true;
        noMoreData = false;
        if (headerView != null) {
            headerView.setVisibility(VISIBLE);
        }
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        if (headerView != null) {
            headerView.setVisibility(GONE);
        }
    }

    /** New rows arrived: the refresh that asked for them is over. */
    public void onItemsUpdated() {
        onRefreshComplete();
    }

    /** The last page is shown: pulling no longer loads anything until the next refresh. */
    public void onNoMoreData() {
        noMoreData = true;
        onRefreshComplete();
    }

    private boolean canPull() {
        return !refreshing && !noMoreData && mode.permitsPullFromStart() && isReadyForPullStart();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (canPull() && event.getY() - initialY > touchSlop) {
                    beingDragged = true;
                }
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!beingDragged) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                refreshableView.setTranslationY(Math.max(0, (event.getY() - initialY) / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                float pulled = refreshableView.getTranslationY();
                refreshableView.setTranslationY(0);
                if (pulled > touchSlop * 4) {
                    curMode = Mode.PULL_FROM_START;
                    setRefreshing();
                }
                return true;
            default:
                return true;
        }
    }
}
