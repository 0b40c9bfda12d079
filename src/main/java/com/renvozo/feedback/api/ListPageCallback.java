/*
 * Turns a list response into Message objects posted to a ListRefreshHandler, which applies them to
 * the list view on its own looper. A list result sends 7, then 1 with the merged list, and for a
 * short page it also sends 21 and possibly 22. API and request failures send only 7. The other
 * callbacks do nothing, and with no handler, as after the loading-message constructor, nothing is
 * posted.
 */
package com.renvozo.feedback.api;

import android.support.v4.app.FragmentManager;

import com.renvozo.pushagent.getui.api.ErrorBean;
import com.renvozo.pushagent.getui.api.JsonResponseHandler;

import java.util.ArrayList;

public abstract class ListPageCallback<T> extends JsonResponseHandler<T> {
    public static int pageMargin = 5;
    private ListRefreshHandler<T> handler = null;
    private int pageSize = 20;

    @Override
    public void onResult(int statusCode, T data) {
    }

    @Override
    public void onListResult(int statusCode, ArrayList<T> data) {
        appendItems(data);
    }

    @Override
    public void onSuccess(int statusCode, T data) {
    }

    @Override
    public void onListSuccess(int statusCode, ArrayList<T> data) {
    }

    @Override
    public void onError(ErrorBean error) {
    }

    @Override
    public void onApiError() {
        finishOnApiError();
    }

    @Override
    public void onRequestFailed() {
        finishOnRequestFailed();
    }

    @Override
    public void onFinish() {
    }

    public ListPageCallback(ListRefreshHandler<T> listRefreshHandler) {
        this.handler = listRefreshHandler;
    }

    public ListPageCallback(ListRefreshHandler<T> listRefreshHandler, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.handler = listRefreshHandler;
    }

    public ListPageCallback(String loadingMessage, FragmentManager fragmentManager) {
        super(loadingMessage, fragmentManager);
    }

    private void finishOnApiError() {
        if (this.handler != null) {
            this.handler.obtainMessage(7).sendToTarget();
        }
    }

    private void finishOnRequestFailed() {
        if (this.handler != null) {
            this.handler.obtainMessage(7).sendToTarget();
        }
    }

    private void appendItems(ArrayList<T> data) {
        if (this.handler != null) {
            this.handler.obtainMessage(7).sendToTarget();
            // Builds a new list from a copy of the handler's items instead of changing the list
            // the handler holds; when loading is set, the copy is cleared so the page replaces the
            // list instead of extending it.
            ArrayList<T> result = this.handler.items != null ? (ArrayList) this.handler.items.clone() : new ArrayList();
            if (this.handler.loading) {
                result.clear();
            }
            result.addAll(data);
            this.handler.obtainMessage(1, result).sendToTarget();
            // A short page means there is nothing more to load
            if (data.size() < this.pageSize - pageMargin) {
                this.handler.obtainMessage(21).sendToTarget();
                // Message 22 is only sent when a page is appended, not on a fresh load.
                if (!this.handler.loading) {
                    this.handler.obtainMessage(22).sendToTarget();
                }
            }
        }
    }
}
