/*
 * Applies list updates on the looper it was built with, driven by the message codes that
 * ListPageCallback posts: 1 replaces the items and updates the adapter, 7 ends the refresh
 * indicator, 10 starts a pull-from-start refresh, 21 removes pulling from the end, and 22 shows
 * the no-more-data state. setListView must be called first, because until then every message is
 * ignored. items and loading are public so the callback can read the current list and whether a
 * fresh load is in progress.
 */
package com.renvozo.feedback.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.renvozo.feedback.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.renvozo.feedback.widget.pulltorefresh.PullToRefreshListView;
import com.renvozo.library.util.Debug.Debug;

import java.util.ArrayList;

public class ListRefreshHandler<T> extends Handler {
    private String tag = ListRefreshHandler.class.getName();
    private PullToRefreshListView listView;
    private RefreshListAdapter refreshAdapter;
    public ArrayList<T> items = new ArrayList();
    public boolean loading;

    public ListRefreshHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (this.listView != null) {
            Debug.d(this.tag, "msg.what=" + msg.what);
            switch (msg.what) {
                case 1:
                    // msg.obj must be an ArrayList; it becomes the handler's items and is handed
                    // to the adapter unchanged.
                    this.items = (ArrayList) msg.obj;
                    if (this.refreshAdapter != null) {
                        this.refreshAdapter.updateItems(this.items);
                    }
                    this.listView.onItemsUpdated();
                    return;
                case 7:
                    this.listView.onRefreshComplete();
                    return;
                case 10:
                    this.listView.setCurMode(Mode.PULL_FROM_START);
                    this.listView.setRefreshing();
                    return;
                case 21:
                    // Last page reached: pulling from the end is no longer offered
                    if (this.listView.getMode() == Mode.BOTH) {
                        this.listView.setMode(Mode.PULL_FROM_START);
                        return;
                    } else if (this.listView.getMode() == Mode.PULL_FROM_START) {
                        this.listView.setMode(Mode.PULL_FROM_START);
                        return;
                    } else {
                        this.listView.setMode(Mode.DISABLED);
                        return;
                    }
                case 22:
                    this.listView.onNoMoreData();
                    return;
                default:
                    return;
            }
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setListView(PullToRefreshListView lv) {
        this.listView = lv;
        if (this.listView == null || this.listView.getRefreshableView() == null) {
            this.refreshAdapter = null;
            return;
        }
        ListAdapter adapter = this.listView.getRefreshableView().getAdapter();
        // A list view with headers or footers wraps its adapter in a HeaderViewListAdapter, so the
        // inner adapter is unwrapped to reach updateItems.
        if (adapter instanceof HeaderViewListAdapter) {
            this.refreshAdapter = (RefreshListAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        } else {
            this.refreshAdapter = (RefreshListAdapter) adapter;
        }
    }
}
