/*
 * Scales and fades the children of a RecyclerViewPager by how far each sits from the horizontal
 * center. attachTo stores the pager and registers a scroll listener and a layout-change listener
 * on it. Each scroll event interpolates scale and alpha for every visible child in
 * applyCenterScale. The scroll-state callback records whether a scroll is in progress, so a layout
 * change snaps items only when idle: the current item goes to full size and opacity, every other
 * item to scale 0.8 and alpha 0.4. Nothing happens until attachTo is called with a non-null pager.
 */
package com.renvozo.meitupic.modularmaterialcenter.widget.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

/**
 * 1.列表滚动时，按 item 距中间位置的距离修改其 scale 与 alpha
 * 2.非滚动状态下 onLayout 时，当前 item 恢复原大小，其他 item 缩小
 */

public class CenterScaleEffect {
    private RecyclerViewPager recyclerViewPager;
    /**
     * Written by onScrollStateChanged and read by the layout listener, so the snap in
     * applyCurrentItemScale does not overwrite interpolated values in the middle of a scroll.
     */
    private boolean scrolling = false;

    public CenterScaleEffect() {

    }


    public CenterScaleEffect attachTo(RecyclerViewPager recyclerViewPager) {
        this.recyclerViewPager = recyclerViewPager;

        if (this.recyclerViewPager != null) {
            this.recyclerViewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                    applyCenterScale();
                }

                @Override
                public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                    // 0 为空闲状态
                    scrolling = (newState != 0);
                }
            });
            this.recyclerViewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                    if (!scrolling) {
                        applyCurrentItemScale();
                    }
                }
            });
        }
        return this;
    }

    private void applyCenterScale() {
        final int childCount = recyclerViewPager.getChildCount();
        if (childCount > 0) {
            final View firstChildAt = recyclerViewPager.getChildAt(0);
            final int viewWidth = firstChildAt.getWidth();
            // Left edge a child would have if centered, using the first child's width for all
            // children; e.g. a pager 1080 wide with 600-wide items gives 240.
            final int startPoint = (recyclerViewPager.getWidth() - viewWidth) / 2;
            for (int i = 0; i < childCount; i++) {
                View itemView = recyclerViewPager.getChildAt(i);
                // Items at or left of center: precent grows from 0 at the center to 1 one item
                // width further left and stays 1 beyond; e.g. left -60, width 600, startPoint 240
                // gives 0.5, so scale 0.9 and alpha 0.8.
                if (itemView.getLeft() <= startPoint) {
                    float precent = 1;
                    if (itemView.getLeft() >= startPoint - itemView.getWidth()) {
                        precent = (startPoint - itemView.getLeft()) * 1f / itemView.getWidth();
                    }
                    float scale = 1 - precent * 0.19999999f;
                    itemView.setScaleY(scale);
                    itemView.setScaleX(scale);
                    itemView.setAlpha(1 - precent * 0.4f);
                } else {
                    // Items right of center: precent is measured back from the right edge of a
                    // centered item (1080 - 240 = 840 above), so left 840 or more gives scale 0.8
                    // and alpha 0.4, and left 540 gives 0.5, scale 0.9 and alpha 0.7.
                    float precent = 0;
                    if (itemView.getLeft() <= recyclerViewPager.getWidth() - startPoint) {
                        precent = (recyclerViewPager.getWidth() - startPoint - itemView.getLeft()) * 1f / itemView.getWidth();
                    }
                    float scale = 0.8f + precent * 0.19999999f;
                    itemView.setScaleY(scale);
                    itemView.setScaleX(scale);
                    itemView.setAlpha(0.4f + precent * 0.6f);
                }

            }
        }
    }

    /**
     * Snaps each child to its final look by comparing its tagged position with the pager's current
     * position.
     */
    private void applyCurrentItemScale() {
        if (recyclerViewPager.getLayoutManager() == null) {
            return;
        }
        final int childCount = recyclerViewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View itemView = recyclerViewPager.getChildAt(i);
            Object tag = itemView.getTag();
            // Each child's tag must hold its Integer adapter position; a null tag or a tag of
            // another type throws here.
            int position = (int) tag;
            if (recyclerViewPager.getCurrentPosition() == position) {
                itemView.setScaleX(1f);
                itemView.setScaleY(1f);
                itemView.setAlpha(1f);
            } else {
                itemView.setScaleX(0.8f);
                itemView.setScaleY(0.8f);
                itemView.setAlpha(0.4f);
            }
        }
    }
}
