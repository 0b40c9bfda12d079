/*
 * Base adapter that re-binds items near the visible area of a staggered grid so their content
 * loads ahead of scrolling. A scroll listener added in the constructor tracks whether the list is
 * settling after a fling, and both preload and preloadTask skip work while it is. Both compute a
 * range from the first and last visible positions of each span and extend it by the subclass's
 * getPreloadDistance. preload refreshes every position in that range that lies past the headers,
 * while preloadTask refreshes only the queued pending positions inside it and then empties the
 * queue.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.BaseExpandableRecycleListAdapter;
import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.HeaderFooterExpandableAdapter;
import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.layoutmanager.StaggeredSpanSizeAbleGridLayoutManager;

import java.util.HashSet;
import java.util.Set;

public abstract class PreloadRecycleAdapter<VHG extends RecyclerView.ViewHolder, VHC extends RecyclerView.ViewHolder> extends HeaderFooterExpandableAdapter<VHG, VHC> {
    protected ItemActionListener listener;
    protected Context context;
    /**
     * Only preload reads this flag; preloadTask runs whatever its value.
     */
    private boolean preloadEnabled = true;
    /**
     * True only while settling; both dragging and idle clear it.
     */
    private boolean scrolling = false;
    /**
     * Written on every run of preloadTask.
     */
    private long lastScrollTime;
    protected RecyclerView recyclerView;
    /**
     * Per-span arrays kept between calls and passed back to the layout manager on each lookup.
     */
    private int topEdges[];
    private int bottomEdges[];
    /**
     * Adapter positions waiting for a refresh; as a set, it refreshes a repeated position only
     * once.
     */
    private final Set<Integer> pendingPositions = new HashSet<Integer>();

    public PreloadRecycleAdapter(Context context, RecyclerView recyclerView, ItemActionListener listener) {
        super();
        this.context = context;
        this.recyclerView = recyclerView;
        this.listener = listener;
        addScrollListener();
    }

    /**
     * Created when the adapter is built, so it is bound to the Looper of the constructing thread.
     */
    private Handler handler = new Handler();
    // 非快速滑动时，刷新可见范围内等待加载的位置
    private Runnable preloadTask = new Runnable() {
        @Override
        public void run() {
            lastScrollTime = System.currentTimeMillis();
            // While settling, the run does nothing, and pending positions stay queued.
            if (!scrolling) {
                try {
                    // Without a staggered grid layout manager, min stays MAX_VALUE and max stays
                    // below it, so no pending position matches and the queue is simply cleared.
                    int minPos = Integer.MAX_VALUE;
                    int maxPos = Integer.MIN_VALUE;
                    RecyclerView.LayoutManager layoutManager =
                            recyclerView.getLayoutManager();
                    if (layoutManager instanceof StaggeredSpanSizeAbleGridLayoutManager) {
                        StaggeredSpanSizeAbleGridLayoutManager gridLayoutManager =
                                (StaggeredSpanSizeAbleGridLayoutManager) layoutManager;
                        topEdges = gridLayoutManager.findFirstVisibleItemPositions(topEdges);
                        bottomEdges = gridLayoutManager.findLastVisibleItemPositions(bottomEdges);
                        for (int edge : topEdges) {
                            if (edge < minPos) {
                                minPos = edge;
                            }
                        }
                        for (int edge : bottomEdges) {
                            if (edge > maxPos) {
                                maxPos = edge;
                            }
                        }
                    }
                    maxPos += getPreloadDistance();
                    for (Integer i : pendingPositions) {
                        // Both ends are inclusive here. Example: first visible [3, 4], last
                        // visible [10, 12] and distance 6 give the range 3..18.
                        if (i >= minPos && i <= maxPos) {
                            notifyItemChanged(i);
                        }
                    }
                    // Positions outside the range are dropped too; they are not kept for later.
                    pendingPositions.clear();
                } catch (Exception e) {
                    Debug.logError(BaseExpandableRecycleListAdapter.TAG, e);
                }
            }
        }
    };

    // 刷新从首个可见位置到最后可见位置之后 getPreloadDistance() 个位置的条目
    public void preload() {
        if (scrolling || !preloadEnabled) {
            return;
        }
        try {
            // Example: first visible [3, 4], last visible [10, 12] and distance 6 give min 3 and
            // max 18; because the loop bound is exclusive, positions 3 through 17 are refreshed.
            int minPos = Integer.MAX_VALUE;
            int maxPos = Integer.MIN_VALUE;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof StaggeredSpanSizeAbleGridLayoutManager) {
                StaggeredSpanSizeAbleGridLayoutManager gridLayoutManager =
                        (StaggeredSpanSizeAbleGridLayoutManager) layoutManager;
                topEdges = gridLayoutManager.findFirstVisibleItemPositions(topEdges);
                bottomEdges = gridLayoutManager.findLastVisibleItemPositions(bottomEdges);
                for (int edge : topEdges) {
                    if (edge < minPos) {
                        minPos = edge;
                    }
                }
                for (int edge : bottomEdges) {
                    if (edge > maxPos) {
                        maxPos = edge;
                    }
                }
            }
            // If the layout manager is not a staggered grid, max becomes Integer.MIN_VALUE plus
            // the distance, which is still below min, so nothing is refreshed.
            maxPos += getPreloadDistance();
            for (int i = minPos; i < maxPos; ++i) {
                // Positions inside the header rows are skipped.
                if (i >= getHeaderCount()) {
                    notifyItemChanged(i);
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including one thrown by the layout manager, is logged instead of
            // propagated.
            Debug.logError(BaseExpandableRecycleListAdapter.TAG, e);
        }
    }

    /**
     * 设置是否开启预加载
     *
     * @param enabled 是否开启
     */
    public void setPreloadEnabled(boolean enabled) {
        preloadEnabled = enabled;
    }

    protected void addScrollListener() {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView view, int scrollState) {
                    super.onScrollStateChanged(view, scrollState);
                    // Only SETTLING sets scrolling, so preloading still runs while a finger drags
                    // the list.
                    switch (scrollState) {
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            scrolling = false;
                            break;
                        case RecyclerView.SCROLL_STATE_IDLE:
                            scrolling = false;
                            break;
                        case RecyclerView.SCROLL_STATE_SETTLING:
                            scrolling = true;
                            break;
                    }
                }
            });
        }
    }

    /**
     * Number of positions past the last visible one to refresh; each subclass supplies it.
     */
    public abstract int getPreloadDistance();



    public interface ItemActionListener {
        void loadImage(String url, ImageView imageView);

        void onItemClick(View view);

        void onCoverClick(View view);

        void onPreviewClick(View view);
    }

    /**
     * Visitor for material walks: reset clears the result before a walk, accept returns true to
     * stop early, and getResult reads the outcome afterwards.
     */
    public static abstract class ResultVisitor<ResultType> {

        /**
         * Shared slot that subclasses write in reset and accept and read in getResult.
         */
        protected ResultType result;

        public abstract void reset();

        public abstract boolean accept(MaterialEntity entity);

        public abstract ResultType getResult();

    }
}
