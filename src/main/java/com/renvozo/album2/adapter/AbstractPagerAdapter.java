/*
 * Base for pager adapters backed by an in-memory list, with the page count taken from that list.
 */
package com.renvozo.album2.adapter;

import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractPagerAdapter<T> extends PagerAdapter {
    protected boolean notifyOnChange = true;
    protected List<T> items = new ArrayList<T>();


    /**
     * Appends rather than replaces, and notifies only while notifyOnChange is true.
     */
    public synchronized void addItems(Collection<? extends T> collection) {
        if (items != null) {
            items.addAll(collection);

            if (notifyOnChange) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
