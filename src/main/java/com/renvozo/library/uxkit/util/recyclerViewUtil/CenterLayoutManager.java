/*
 * A linear layout manager whose smooth scrolls bring the target item's center to the center of the
 * list. Each call builds a fresh CenterSmoothScroller, which takes its speed from
 * ScaledSmoothScroller.
 */
package com.renvozo.library.uxkit.util.recyclerViewUtil;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * Customized LayoutManager that center the scrolled item
 */

public class CenterLayoutManager extends MTLinearLayoutManager {
    public CenterLayoutManager(Context context) {
        super(context);
    }

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {
        // Replaces the parent's smoothScrollToPosition entirely, so its adapter and position
        // bounds checks and its scroller reuse do not apply here.
        CenterSmoothScroller centerSmoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        centerSmoothScroller.setTargetPosition(position);
        startSmoothScroll(centerSmoothScroller);
    }

    private static class CenterSmoothScroller extends ScaledSmoothScroller {

        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Offset between the box center and the view center; e.g. box 0..1000 and view
            // 700..900 gives 500 - 800 = -300, moving the item back by 300 px. snapPreference is
            // ignored.
            return (boxEnd - boxStart) / 2 + boxStart - ((viewEnd - viewStart) / 2 + viewStart);
        }
    }
}
