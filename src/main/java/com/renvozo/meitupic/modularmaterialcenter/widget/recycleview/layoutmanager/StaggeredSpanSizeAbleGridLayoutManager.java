/*
 * A staggered grid layout manager whose child layout params carry a spanSize field that defaults
 * to 1. The generate and check overrides make RecyclerView wrap every child's params in this
 * subclass. The vertical scrollbar offset, extent and range are passed to ScrollCalculator along
 * with the first and last attached children and an orientation helper built for the same
 * orientation.
 */
package com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 瀑布流网格，子项的 LayoutParams 带 spanSize；滚动条数值由 ScrollCalculator 按首尾子项算出。
 */
public class StaggeredSpanSizeAbleGridLayoutManager extends StaggeredGridLayoutManager {

    private final OrientationHelper orientationHelper;

    public StaggeredSpanSizeAbleGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
        orientationHelper = OrientationHelper.createOrientationHelper(this, orientation);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // Returning false for any other params type makes RecyclerView replace them through
        // generateLayoutParams(ViewGroup.LayoutParams).
        return lp instanceof LayoutParams;
    }

    private View firstChild() {
        // Returns null when nothing is attached. First and last go by child index order, not by
        // adapter position.
        return getChildCount() == 0 ? null : getChildAt(0);
    }

    private View lastChild() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return ScrollCalculator.computeScrollOffset(state, orientationHelper, firstChild(), lastChild(), this, true, getReverseLayout());
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return ScrollCalculator.computeScrollExtent(state, orientationHelper, firstChild(), lastChild(), this, true);
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return ScrollCalculator.computeScrollRange(state, orientationHelper, firstChild(), lastChild(), this, true);
    }

    public static class LayoutParams extends StaggeredGridLayoutManager.LayoutParams {
        /** 占用的列数 */
        public int spanSize = 1;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            // The static type of source is ViewGroup.LayoutParams, so super(source) picks the
            // constructor that copies only width and height, and the margins are copied here
            // instead. spanSize is not copied and stays 1.
            if (source instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) source;
                leftMargin = margins.leftMargin;
                topMargin = margins.topMargin;
                rightMargin = margins.rightMargin;
                bottomMargin = margins.bottomMargin;
            }
        }
    }
}
