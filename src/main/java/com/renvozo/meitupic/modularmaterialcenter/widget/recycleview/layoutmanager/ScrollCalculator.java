/*
 * Computes scrollbar offset, extent and range for a layout manager from the first and last
 * laid-out children. With the smooth scrollbar disabled all three are counted in items. With it
 * enabled they are in pixels, estimated by assuming every item has the average size of the
 * laid-out span. Callers must pass the same flag to all three so their units agree.
 */
package com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.layoutmanager;

import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class ScrollCalculator {
    // computeScrollOffset
    static int computeScrollOffset(RecyclerView.State state, OrientationHelper orientationHelper,
                                          View startChild, View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled, boolean reverseLayout) {
        // Nothing laid out, no items or a missing edge child makes the bar empty.
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || startChild == null || endChild == null) {
            return 0;
        }
        final int minPosition = Math.min(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild));
        final int maxPosition = Math.max(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild));
        final int itemsBefore;
        if (reverseLayout) {
            // In reverse layout the items before are those after the highest visible position;
            // e.g. 100 items with max 59 gives 40.
            itemsBefore = Math.max(0, state.getItemCount() - maxPosition - 1);
        } else {
            itemsBefore = Math.max(0, minPosition);
        }
        if (!smoothScrollbarEnabled) {
            return itemsBefore;
        }
        final int laidOutArea = Math.abs(orientationHelper.getDecoratedEnd(endChild) - orientationHelper.getDecoratedStart(startChild));
        final int itemRange = Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1;
        // E.g. 1000 px across 10 items gives 100 per item; with 20 items before and the first
        // child 30 px above the padded start, the offset is 2000 + 30 = 2030.
        final float avgSizePerRow = (float) laidOutArea /itemRange;

        return Math.round(itemsBefore * avgSizePerRow + (orientationHelper.getStartAfterPadding() - orientationHelper.getDecoratedStart(startChild)));
    }
    // computeScrollExtent
    static int computeScrollExtent(RecyclerView.State state, OrientationHelper orientationHelper,
                                          View startChild, View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || startChild == null || endChild == null) {
            return 0;
        }
        if (!smoothScrollbarEnabled) {
            return Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1;
        }
        final int extend = orientationHelper.getDecoratedEnd(endChild) - orientationHelper.getDecoratedStart(startChild);
        // Capped at the visible space, since the edge children may extend past it.
        return Math.min(orientationHelper.getTotalSpace(), extend);
    }
    // computeScrollRange
    static int computeScrollRange(RecyclerView.State state, OrientationHelper orientationHelper,
                                         View startChild, View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || startChild == null || endChild == null) {
            return 0;
        }
        if (!smoothScrollbarEnabled) {
            return state.getItemCount();
        }
        final int laidOutArea = orientationHelper.getDecoratedEnd(endChild) - orientationHelper.getDecoratedStart(startChild);
        final int laidOutRange = Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1;
        // Average item size times total count; e.g. 100 px per item and 100 items give 10000.
        return (int) ((float) laidOutArea / laidOutRange * state.getItemCount());
    }
}
