/*
 * Gives PullToRefreshBase a ListView without dividers, together with the test that decides whether
 * a pull may begin. The adapter and scroll listener are passed straight to that list.
 */
package com.renvozo.feedback.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 下拉刷新列表: a ListView under the pull-to-refresh header.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setDivider(null);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        // An empty list, or one with no laid-out rows, counts as being at its top.
        if (listView.getCount() == 0 || listView.getChildCount() == 0) {
            return true;
        }
        // The first item must be visible and not scrolled under the top padding: a top of 0 with
        // padding 0 passes, and a top of -5 fails.
        return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }
}
