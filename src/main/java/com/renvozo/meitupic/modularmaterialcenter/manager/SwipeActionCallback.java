/*
 * Turns ItemTouchHelper's swipe into a reveal-and-snap action for rows of view type 2: the row is
 * never swiped away, its content is scrolled horizontally by up to swipeWidth and fades as it
 * opens. onSelectedChanged decides at gesture start whether the row may open leftward (it is
 * closed) or close rightward (it is open), and onChildDraw scrolls it as the finger moves.
 * clearView then snaps the row fully open or fully shut at the halfway point. Vertical drags are
 * reported to an ItemMoveListener, and long-press dragging is disabled.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Implementation of the {@link ItemTouchHelper.Callback} adding support for item moves and swipes in
 * {@link RecyclerView}.
 */
public class SwipeActionCallback extends ItemTouchHelper.Callback {

    public interface ItemMoveListener {

        /**
         * Receives the adapter positions of the dragged holder and of the holder it passes over.
         */
        void onItemMoved(int oldHolderIndex, int newHolderIndex);
    }

    /**
     * Swipeable holders implement this to hear when a swipe gesture begins and ends; it is called
     * only for view type 2.
     */
    public interface SwipeHolder {

        void onSwipeStart();

        void onSwipeFinished();
    }

    private ItemMoveListener moveListener;

    /**
     * The last dX applied in snap mode; when the gesture goes idle it is compared with half of
     * swipeWidth.
     */
    private float swipeOffset = 0;

    /**
     * Reset to true at every gesture start and set false on release once swipeOffset has reached
     * half the width, which switches onChildDraw to its clamped non-snap branches.
     */
    private boolean isSnapEnabled = true;

    /**
     * onSelectedChanged sets exactly one of canSwipeLeft and canSwipeRight at the start of each
     * gesture, from the row's current scroll.
     */
    private boolean canSwipeLeft = false;

    private boolean canSwipeRight = false;

    private int activePosition = RecyclerView.NO_POSITION;

    /**
     * Reveal width in pixels, measured from the first swiped row and then reused for every row.
     */
    private int swipeWidth = 0;

    public SwipeActionCallback(ItemMoveListener listener) {
        super();
        moveListener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag directions are up|down
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Swipe directions are left|right
        int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;

        // Returns combined flags.
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Only holders of the same view type can swap places.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        moveListener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());

        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // A threshold above 1 means the row would have to move more than its own width, so
        // releasing a drag never completes a swipe.
        return 1.5f;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        // The escape velocity is raised a hundredfold, so a fling practically never dismisses the
        // row either.
        return defaultValue * 100.0f;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {

        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }

        int itemViewType = viewHolder.getItemViewType();

        // Only items of view type 2 can be swiped open
        if (itemViewType != 2) {

            return;
        }

        // Measured once and then kept for every later row.
        if (swipeWidth <= 0) {
            swipeWidth = getSwipeWidth(viewHolder);
        }

        int swipeOffset = viewHolder.itemView.getScrollX();
        // For example, with swipeWidth 200 and scrollX 50, alpha is 0.75; a fully open row has
        // alpha 0.
        float alpha = 1.f - (float) swipeOffset / swipeWidth;
        // Holders of view type 2 must be SubCategoryHolder.
        SubCategoryAdapter.SubCategoryHolder holder = (SubCategoryAdapter.SubCategoryHolder) viewHolder;
        holder.contentView.setAlpha(alpha);

        // Opening a closed row: content scrolls left by |dX|, clamped to swipeWidth, so dX of -250
        // with a width of 200 scrolls to 200.
        if (dX < 0 && canSwipeLeft && swipeOffset <= swipeWidth) {
            if (!(Math.abs(dX) <= swipeWidth)) {
                dX = -swipeWidth;
            }
            // In non-snap mode the scroll never drops below the current offset, so the row can
            // only keep opening. For example, with width 200, scrollX 150 and dX -100, xScroll 100
            // is raised to 150.
            if (!isSnapEnabled) {
                int xScroll = swipeWidth + (int) dX;
                if (xScroll <= swipeOffset) {
                    xScroll = swipeOffset;
                }
                viewHolder.itemView.scrollTo(xScroll, 0);
            } else {
                viewHolder.itemView.scrollTo(-(int) dX, 0);
                this.swipeOffset = dX;
            }
        } else if (dX > 0 && canSwipeLeft) {
            // A rightward drag on a closed row keeps it closed.
            viewHolder.itemView.scrollTo(0, 0);
            this.swipeOffset = 0;
        } else if (dX > 0 && canSwipeRight && (swipeOffset >= 0)) {
            // Closing an open row. In non-snap mode dX is clamped to the current scroll, so the
            // row only keeps closing. In snap mode the scroll is swipeWidth minus dX, so width 200
            // and dX 50 give 150.
            if (!isSnapEnabled) {
                if (!(Math.abs(dX) <= (Math.abs(swipeOffset)))) {
                    dX = swipeOffset;
                }
                viewHolder.itemView.scrollTo((int) dX, 0);
            } else {
                if (!(Math.abs(dX) <= swipeWidth)) {
                    dX = swipeWidth;
                }
                viewHolder.itemView.scrollTo(swipeWidth - (int) dX, 0);
                this.swipeOffset = dX;
            }
        } else if (dX < 0 && canSwipeRight) {
            // A leftward drag on an open row holds it fully open.
            viewHolder.itemView.scrollTo(swipeWidth, 0);
            this.swipeOffset = swipeWidth;
        }
    }

    public int getSwipeWidth(RecyclerView.ViewHolder viewHolder) {
        // Uses the declared layout width of the row's second child, so that child needs a fixed
        // pixel width; MATCH_PARENT or WRAP_CONTENT would give a negative value.
        ViewGroup itemView = (ViewGroup) viewHolder.itemView;
        View view = itemView.getChildAt(1);
        return view.getLayoutParams().width;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof SwipeHolder) {
                int itemViewType = viewHolder.getItemViewType();
                if (itemViewType != 2) {
                    return;
                }
                ((SwipeHolder) viewHolder).onSwipeStart();
                isSnapEnabled = true;
                swipeOffset = 0;
                canSwipeLeft = false;
                canSwipeRight = false;

                // A row already scrolled open may only close rightward, and a closed row may only
                // open leftward.
                if (viewHolder.itemView.getScrollX() > 0) {
                    canSwipeRight = true;
                } else {
                    canSwipeLeft = true;
                }
            }
        } else if (Math.abs(swipeOffset) >= (swipeWidth / 2)) {
            // Uses integer division, so with a width of 201 the switch happens once |swipeOffset|
            // reaches 100.
            isSnapEnabled = false;
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        if (viewHolder instanceof SwipeHolder) {
            int itemViewType = viewHolder.getItemViewType();
            if (itemViewType != 2) {
                return;
            }
            ((SwipeHolder) viewHolder).onSwipeFinished();
            // Snap fully open or closed depending on how far the item was swiped
            if (viewHolder.itemView.getScrollX() >= swipeWidth / 2) {
                viewHolder.itemView.scrollTo(swipeWidth, 0);
            } else {
                viewHolder.itemView.scrollTo(0, 0);
            }
        }
    }

}
