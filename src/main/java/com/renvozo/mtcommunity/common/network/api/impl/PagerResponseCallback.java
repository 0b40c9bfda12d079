/*
 * Extends the response callback with paging. A result the parent already split into a list arrives
 * in onList. A PagerBean result arrives in onObject, where its cursors and comment count are
 * stored and its raw items are converted one by one. Both paths report to onPage with first and
 * last flags, then clear firstPage.
 */
package com.renvozo.mtcommunity.common.network.api.impl;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;
import com.renvozo.mtcommunity.common.utils.gson.GsonProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 自定义回调规范反馈，支持分页。
 */
public class PagerResponseCallback<T> extends ApiResponseCallback<T>{

    private String nextCursor;
    private String preCursor;
    private Type itemType;
    /**
     * Passed to onPage as isFirst, then cleared after each delivered page.
     */
    private boolean firstPage = true;
    /**
     * Only setNextCursor changes it, so the onList path passes whatever the last cursor set.
     */
    public boolean isLastPage;
    private long commentCount;
    /**
     * When set, converts each raw item in place of Gson with itemType.
     */
    private JsonConverter converter;

    /**
     * A bare array or an items field in the response data arrives here and is reported as a page
     * like a PagerBean's: first until one is delivered, last once the cursor is empty.
     */
    @Override
    public final void onList(ArrayList<T> list, boolean useCache) {
        super.onList(list, false);
        onPage(list, firstPage, isLastPage, useCache);
        // Nothing in this class sets it back to true, so later pages on this instance report
        // isFirst as false.
        firstPage = false;
    }

    @Override
    public final void onObject(T object, boolean useCached) {
        super.onObject(object, false);
        // Other objects get only the parent handling and no onPage call.
        if (object instanceof PagerBean){
            PagerBean pager = (PagerBean) object;

            // The cursor is stored before onPage so that isLastPage describes this page.
            setNextCursor(pager.getNext_cursor());
            setPreCursor(pager.getPre_cursor());
            setCommentCount(pager.getFeed_comment_count());
            ArrayList<T> itemList = new ArrayList<>();
            // A PagerBean without items throws here; when reached from the parent's parsing, its
            // catch turns that into an error response.
            for (int i=0; i<pager.getItems().size(); i++) {
                if (converter!=null) {
                    itemList.add((T) converter.convert(pager.getItems().get(i)));
                }
                else {
                    itemList.add((T) GsonProvider.getGson().fromJson(pager.getItems().get(i), itemType));
                }
            }
            onPage(itemList, firstPage, isLastPage, useCached);
            firstPage = false;
        }
    }

    public void onPage(ArrayList<T> itemList,  boolean isFirst, boolean isEnd, boolean useCached){

    }

    /**
     * null or "" marks the last page; any other value, e.g. "c20", means more pages follow.
     */
    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
        if (TextUtils.isEmpty(nextCursor)) {
            isLastPage = true;
        }
        else {
            isLastPage = false;
        }
    }

    public void setPreCursor(String preCursor) {
        this.preCursor = preCursor;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public interface JsonConverter<T>{
        public T convert(JsonElement jsonElement);
    }

    /**
     * Keeps items as a raw JsonArray so the element type can be chosen when the page is unpacked.
     */
    public static class PagerBean extends BaseBean{
        private String pre_cursor;
        private String next_cursor;
        private long feed_comment_count = -1;
        private JsonArray items;

        public String getPre_cursor() {
            return pre_cursor;
        }

        public void setPre_cursor(String pre_cursor) {
            this.pre_cursor = pre_cursor;
        }

        public String getNext_cursor() {
            return next_cursor;
        }

        public void setNext_cursor(String next_cursor) {
            this.next_cursor = next_cursor;
        }

        public JsonArray getItems() {
            return items;
        }

        public void setItems(JsonArray items) {
            this.items = items;
        }

        public long getFeed_comment_count() {
            return feed_comment_count;
        }

        public void setFeed_comment_count(long feed_comment_count) {
            this.feed_comment_count = feed_comment_count;
        }
    }
}
