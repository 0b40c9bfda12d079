/*
 * Scrolls a RecyclerView to an adapter position. With a LinearLayoutManager the jump puts the item
 * near the middle; other layout managers just bring it into view. A null argument or a negative
 * position does nothing.
 */
package com.renvozo.library.uxkit.util.recyclerViewUtil;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 把列表滚动到某项，并尽量让它居中
 */
public class RecyclerViewScrollHelper {

    public static void scrollToPosition(RecyclerView.LayoutManager layoutManager, RecyclerView recyclerView, int position) {
        if (layoutManager == null || recyclerView == null || position < 0) {
            return;
        }
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
            // The first attached child's size is used as the target item's size; with no children
            // it counts as 0.
            View child = lm.getChildCount() > 0 ? lm.getChildAt(0) : null;
            boolean horizontal = lm.getOrientation() == LinearLayoutManager.HORIZONTAL;
            int viewSize = horizontal ? recyclerView.getWidth() : recyclerView.getHeight();
            int itemSize = child == null ? 0 : (horizontal ? child.getWidth() : child.getHeight());
            // The offset is measured from the start edge. A 1000px list with 200px items gives
            // offset 400, so the item spans 400..600; an item larger than the list gives 0.
            lm.scrollToPositionWithOffset(position, Math.max(0, (viewSize - itemSize) / 2));
        } else {
            layoutManager.scrollToPosition(position);
        }
    }

    public static void smoothScrollToPosition(RecyclerView.LayoutManager layoutManager, RecyclerView recyclerView, int position) {
        if (layoutManager == null || recyclerView == null || position < 0) {
            return;
        }
        // Uses the RecyclerView's own smooth scroll without centring; layoutManager is only
        // checked for null.
        recyclerView.smoothScrollToPosition(position);
    }
}
