/*
 * Wraps any RecyclerView adapter in an inner adapter that adds one footer row holding a
 * LoadMoreLayout and can add one header slot at the top, and installs that wrapper as the real
 * adapter. An observer on the wrapped adapter passes its change notifications on to the wrapper.
 * Reaching the bottom calls loadMoreIfNeeded, either when scrolling comes to rest there or when
 * the footer is bound; that call sets the loading flag and asks the LoadMoreListener for data. The
 * caller ends the round with finishLoadMore, resetLoading or setAllDataLoaded. The footer's shown
 * state is updated by short delayed posts that check whether the list can scroll at all.
 */
package com.renvozo.mtcommunity.widget.loadMore;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class BaseLoadMoreRecyclerView extends RecyclerView {
    /**
     * Registered on the wrapped adapter so the wrapper, which is what the RecyclerView observes,
     * repeats each change; without it, edits to the caller's adapter would not reach the screen.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // Also called directly by setAdapter and swapAdapter to refresh the new wrapper.
            if (loadMoreAdapter != null) {
                loadMoreAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            loadMoreAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            loadMoreAdapter.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            if (loadMoreAdapter != null) {
                loadMoreAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (loadMoreAdapter != null) {
                // A full refresh is used when the wrapper reports no rows at all. That happens
                // when the wrapped adapter is null, or when the footer is disabled, there is no
                // header and the wrapped list is empty.
                if (loadMoreAdapter.getItemCount() == 0) {
                    loadMoreAdapter.notifyDataSetChanged();
                } else {
                    loadMoreAdapter.notifyItemRangeRemoved(positionStart, itemCount);
                }
            }

            // After a removal the list may fit on screen again, so the footer state is checked
            // again.
            refreshLoadMoreState();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (loadMoreAdapter != null) {
                loadMoreAdapter.notifyItemMoved(fromPosition, toPosition);
            }

            refreshLoadMoreState();
        }
    };
    /**
     * The caller's adapter; loadMoreAdapter wraps it.
     */
    private Adapter originalAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    private LoadMoreListener loadMoreListener;
    private boolean canLoadMore = true;
    /**
     * Set by setAllDataLoaded and cleared by finishLoadMore. While it is true, reaching the bottom
     * reports onNoMoreData instead of loading.
     */
    public boolean noMoreData = false;
    /**
     * Controls whether the wrapper adds a footer row and whether the grid span lookup widens it.
     */
    private boolean loadMoreEnable = true;
    /**
     * When true, binding the footer does not schedule checkLoadMoreState, so the footer keeps its
     * state even when the content fits on screen.
     */
    private boolean dataNotFullScreenNeedShowLoadMore = false;
    private boolean hasPublishHeader;
    /**
     * One-shot flag: the next loadMoreIfNeeded clears it and skips loading that time.
     */
    private boolean cache;
    /**
     * Either 0 or 1, kept in step with hasPublishHeader by setHasPublishHeader; the wrapper adds
     * it to its item count.
     */
    private int headerCount = 0;

    private LayoutManager layoutManager;

    private LoadStateCallback loadStateCallback;
    /**
     * True from the moment onLoadMore is called until finishLoadMore or resetLoading runs, which
     * blocks another request meanwhile.
     */
    private boolean loading;

    public BaseLoadMoreRecyclerView(Context context) {
        super(context);
    }

    public BaseLoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Hook for layout managers other than StaggeredGridLayoutManager, called with the footer's
     * layout params when the footer is attached; it is empty here so subclasses can override it.
     */
    protected void applyLayoutParams(ViewGroup.LayoutParams layoutparams) {

    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A null adapter goes straight to super, leaving originalAdapter, the wrapper and the
        // observer registration as they were.
        if (adapter == null) {
            super.setAdapter(adapter);
        } else {
            if (originalAdapter != null) {
                // Unregistering first keeps a replaced adapter from still driving the new wrapper.
                originalAdapter.unregisterAdapterDataObserver(dataObserver);
            }
            originalAdapter = adapter;
            // Each non-null adapter gets a fresh wrapper and with it a fresh LoadMoreLayout, so
            // state set on the old footer is not carried over.
            loadMoreAdapter = new LoadMoreAdapter(originalAdapter);
            originalAdapter.registerAdapterDataObserver(dataObserver);
            dataObserver.onChanged();
            super.setAdapter(loadMoreAdapter);
        }
    }

    @Override
    public void swapAdapter(Adapter adapter, boolean removeAndRecycle) {
        if (originalAdapter != null) {
            originalAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        originalAdapter = adapter;
        // Reuses the wrapper and footer built by setAdapter, so setAdapter must have been called
        // with a non-null adapter first; a null adapter here makes the wrapper report zero items.
        loadMoreAdapter.wrappedAdapter = adapter;
        if (originalAdapter != null) {
            originalAdapter.registerAdapterDataObserver(dataObserver);
        }
        dataObserver.onChanged();
        super.swapAdapter(loadMoreAdapter, removeAndRecycle);
    }

    private boolean isNotScrollable() {
        // True only when the list can scroll neither down nor up, that is, when all content fits
        // in the view.
        return !ViewCompat.canScrollVertically(this, 1) && !ViewCompat.canScrollVertically(this, -1);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager glm = (GridLayoutManager) layout;
            final GridLayoutManager.SpanSizeLookup old = glm.getSpanSizeLookup();
            // While loadMoreEnable is true, the last wrapper position (the footer) gets glm.getSpanCount()
            // spans. Every other position defers to the lookup that was installed before.
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // loadMoreAdapter is read on each call, so the lookup follows a wrapper that
                    // setAdapter replaces later. Example: 10 items and no header give 11
                    // positions, and position 10 gets every span.
                    return loadMoreEnable && position == loadMoreAdapter.getItemCount() - 1 ? glm.getSpanCount()
                            : old.getSpanSize(position);
                }
            });
        }
        layoutManager = layout;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Vertical overscroll is capped at 50 pixels; the horizontal limit and every other
        // argument pass through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, 50,
                isTouchEvent);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // A load is tried only once scrolling has come to rest and the list cannot scroll any
        // further down.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            if (!ViewCompat.canScrollVertically(this, 1)) {
                loadMoreIfNeeded();
            }
        }
    }

    private void refreshLoadMoreState() {
        // Does nothing while the footer is disabled or before any adapter is set.
        if (loadMoreEnable && loadMoreAdapter != null && loadMoreAdapter.getLoadMoreLayout()
                != null) {
            checkLoadMoreState();
        }
    }

    public void finishLoadMore() {
        if (loadMoreAdapter != null) {
            // Clearing noMoreData here means a later round can load again even after
            // setAllDataLoaded.
            noMoreData = false;
            if (loadMoreAdapter.getLoadMoreLayout() != null) {
                loadMoreAdapter.getLoadMoreLayout().setState(LoadMoreLayout.STATE_COMPLETE);
            }
            // Clearing loading lets the next trip to the bottom start another request.
            loading = false;
            if (loadStateCallback != null) {
                loadStateCallback.onLoadComplete();
            }
        }
    }

    public void setAllDataLoaded() {
        // The footer switches to STATE_NO_MORE only after the 80 ms check finds the list
        // scrollable; on a list that fits on screen it is set to STATE_DEFAULT instead.
        noMoreData = true;
        if (loadMoreAdapter != null && loadMoreAdapter.getLoadMoreLayout() != null) {
            checkLoadMoreState();
        }
    }

    /**
     * Unlike finishLoadMore, this leaves noMoreData alone, fires no callback, and shows
     * STATE_DEFAULT rather than STATE_COMPLETE.
     */
    public void resetLoading() {
        loading = false;
        if (loadMoreAdapter != null && loadMoreAdapter.getLoadMoreLayout() != null) {
            loadMoreAdapter.getLoadMoreLayout().setState(LoadMoreLayout.STATE_DEFAULT);
        }
    }

    public boolean isDataNotFullScreenNeedShowLoadMore() {
        return dataNotFullScreenNeedShowLoadMore;
    }

    public void setIsDataNotFullScreenNeedShowLoadMore(boolean dataNotFullScreenNeedShowLoadMore) {
        this.dataNotFullScreenNeedShowLoadMore = dataNotFullScreenNeedShowLoadMore;
    }

    /**
     * Has no effect before an adapter is set, since the footer is created with the wrapper; the
     * same holds for the other footer setters below.
     */
    public void setLoadCompleteTextResId(@StringRes int resId) {
        if (loadMoreAdapter != null && loadMoreAdapter.getLoadMoreLayout() != null) {
            loadMoreAdapter.getLoadMoreLayout().setLoadCompleteTextResId(resId);
        }
    }

    public void setLoadMoreLayoutState(int state) {
        if (loadMoreAdapter != null && loadMoreAdapter.getLoadMoreLayout() != null) {
            loadMoreAdapter.getLoadMoreLayout().setState(state);
        }
    }

    public void setLoadMoreLayoutBackgroundRes(int resId) {
        if (loadMoreAdapter != null && loadMoreAdapter.getLoadMoreLayout() != null) {
            loadMoreAdapter.getLoadMoreLayout().setBackgroundResource(resId);
        }
    }

    public void setLoadMoreLayoutEnable(boolean loadMoreEnable) {
        // Adding or removing the footer changes the item count by one, so the whole wrapper is
        // refreshed.
        this.loadMoreEnable = loadMoreEnable;
        if (loadMoreAdapter != null) {
            loadMoreAdapter.notifyDataSetChanged();
        }
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    /**
     * headerCount becomes 1 when true and 0 when false.
     */
    public void setHasPublishHeader(boolean hasPublishHeader) {
        this.hasPublishHeader = hasPublishHeader;
        // getItemCount and getItemViewType read headerCount on each call.
        headerCount = hasPublishHeader ? 1 : 0;
    }

    private void checkLoadMoreState() {
        // The check runs 80 ms later on the UI thread, by which time a pending layout may have
        // changed the scroll range.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                //内容不能滑动时，加载更多布局回到默认状态
                if (isNotScrollable()) {
                    if (loadMoreAdapter != null && loadMoreAdapter.getLoadMoreLayout() != null) {
                        loadMoreAdapter.getLoadMoreLayout().setState(LoadMoreLayout.STATE_DEFAULT);
                    }
                } else if (noMoreData) {
                    loadMoreAdapter.getLoadMoreLayout().setState(LoadMoreLayout.STATE_NO_MORE);
                }
            }
        }, 80);
    }

    private void loadMoreIfNeeded() {
        if (loadMoreAdapter != null && loadMoreEnable) {
            // A set cache flag absorbs exactly one trigger and is then cleared.
            if (cache) {
                cache = false;
            } else if (noMoreData) {
                //通知调用者没有更多数据
                if (loadStateCallback != null) {
                    loadStateCallback.onNoMoreData();
                }
            } else {
                //已经有一些数据了，并且没有正在加载数据，可以加载更多
                if (!loading && canLoadMore && loadMoreListener != null && loadMoreAdapter.getItemCount()
                        > 1) {
                    // Set before calling the listener so that a bind or scroll event during
                    // onLoadMore cannot start a second request.
                    loading = true;
                    loadMoreListener.onLoadMore();

                    // After 50 ms the spinner is shown only if the request is still running and
                    // the list scrolls. So a round that ends within that time, or a list that fits
                    // on screen, never shows STATE_LOADING.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isNotScrollable() && loading) {
                                loadMoreAdapter.getLoadMoreLayout()
                                        .setState(LoadMoreLayout.STATE_LOADING);
                            }
                        }
                    }, 50);
                }
            }
        }
    }


    /**
     * Adapter handed to the RecyclerView itself. It holds an optional header slot at position 0,
     * then the wrapped adapter's rows, then the footer when loadMoreEnable is true.
     */
    public class LoadMoreAdapter extends Adapter<ViewHolder> {
        public Adapter wrappedAdapter;
        public LoadMoreLayout loadMoreLayout;

        public LoadMoreAdapter(Adapter adapter) {
            wrappedAdapter = adapter;
            // One footer view per wrapper, reused as the itemView of each footer holder.
            loadMoreLayout = new LoadMoreLayout(getContext());
        }

        @Override
        public int getItemCount() {
            // Example: 10 wrapped items with header and footer give 10 + 1 + 1 = 12; a null
            // wrapped adapter gives 0 whatever the flags are.
            return wrappedAdapter == null ? 0 : loadMoreEnable ?
                    wrappedAdapter.getItemCount() + 1 + headerCount :
                    wrappedAdapter.getItemCount() + headerCount;
        }

        // 4097：头部的类型，4096：加载更多布局的类型
        @Override
        public int getItemViewType(int position) {
            // With a header, position 0 is the header and each later position is shifted down by
            // one. Example: 10 items and a header put the footer at position 11, which becomes 10,
            // equals the wrapped count, and so returns 4096.
            if (headerCount > 0) {
                if (position == 0) {
                    return 4097;
                }
                position--;
            }
            return loadMoreEnable && position == wrappedAdapter.getItemCount() ? 4096 :
                    wrappedAdapter.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Every other type, the header type 4097 included, is created by the wrapped adapter.
            return viewType == 4096 ? new LoadMoreViewHolder(loadMoreLayout) :
                    wrappedAdapter.onCreateViewHolder(viewGroup, viewType);
        }


        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            if (viewHolder instanceof LoadMoreViewHolder) {
                // A footer at adapter position 0, as with no header and an empty list, is neither
                // refreshed nor allowed to trigger a load.
                if (viewHolder.getAdapterPosition() != 0) {
                    // Reapplies the stored state to the reused footer view.
                    getLoadMoreLayout().refreshState();
                    if (!isDataNotFullScreenNeedShowLoadMore()) {
                        checkLoadMoreState();
                    }

                    // Binding the footer, which means it has come into view, is the second way a
                    // load begins, besides onScrollStateChanged.
                    loadMoreIfNeeded();
                }
            } else if (!(viewHolder instanceof PlaceholderViewHolder)) {
                wrappedAdapter.onBindViewHolder(viewHolder, position);
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);

            if (holder instanceof LoadMoreViewHolder) {
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                // Staggered grids get the footer across every column here; grids are widened by
                // the span lookup from setLayoutManager instead.
                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager
                            .LayoutParams) layoutParams;
                    params.setFullSpan(true);
                } else {
                    applyLayoutParams(layoutParams);
                }
            }
        }

        private LoadMoreLayout getLoadMoreLayout() {
            return loadMoreLayout;
        }
    }

    private class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        protected PlaceholderViewHolder() {
            super(null);
        }
    }

    private class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The callback receives onNoMoreData from loadMoreIfNeeded and onLoadComplete from
     * finishLoadMore.
     */
    public void setOnLoadAllCompleteCallback(LoadStateCallback callback) {
        loadStateCallback = callback;
    }

    public interface LoadStateCallback {
        void onNoMoreData();

        void onLoadComplete();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        try {
            // An IllegalArgumentException from the layout pass is printed and swallowed, so that
            // pass ends without crashing the app.
            super.onLayout(changed, left, top, right, bottom);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
