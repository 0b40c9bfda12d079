/*
 * Bridges the recycler view's load-more callback to whatever ArtistFragment.LoadMoreListener the
 * fragment holds.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import com.renvozo.mtcommunity.widget.loadMore.LoadMoreListener;

final class ArtistLoadMoreListener implements LoadMoreListener {
    private final ArtistFragment owner;

    private ArtistLoadMoreListener(ArtistFragment owner) {
        this.owner = owner;
    }

    public static LoadMoreListener create(ArtistFragment owner) {
        return new ArtistLoadMoreListener(owner);
    }

    @Override
    public void onLoadMore() {
        // The field is read at call time, so a listener set later is still used; with none set,
        // the callback does nothing.
        if (owner.loadMoreListener != null) {
            owner.loadMoreListener.onLoadMore();
        }
    }
}
