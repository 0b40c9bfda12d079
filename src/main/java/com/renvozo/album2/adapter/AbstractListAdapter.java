/*
 * Base for list adapters backed by an in-memory list: subclasses supply getView and item ids,
 * while this class replaces the contents and reports the count and items.
 */
package com.renvozo.album2.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class AbstractListAdapter<T> extends BaseAdapter {
    protected boolean notifyOnChange = true;
    protected List<T> items = new ArrayList<T>();

    /**
     * Clears and then copies, so a null or empty collection leaves the adapter empty; the change
     * is announced only while notifyOnChange is true.
     */
    public synchronized void setItems(Collection<? extends T> collection) {
        if (items != null) {
            items.clear();
            if (collection != null && !collection.isEmpty()) {
                items.addAll(collection);
            }
            if (notifyOnChange) {
                notifyDataSetChanged();
            }
        }
    }

    public synchronized void setItemsArray(T... items) {
        if (this.items != null) {
            this.items.clear();
            if (items != null && items.length > 0) {
                Collections.addAll(this.items, items);
            }
            if (notifyOnChange) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws for a position outside the list.
        return items.get(position);
    }
}
