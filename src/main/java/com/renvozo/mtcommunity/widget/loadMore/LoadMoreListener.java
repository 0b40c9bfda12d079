/*
 * Callback that BaseLoadMoreRecyclerView invokes to ask for the next page of data.
 */
package com.renvozo.mtcommunity.widget.loadMore;

public interface LoadMoreListener {
    void onLoadMore();
}
