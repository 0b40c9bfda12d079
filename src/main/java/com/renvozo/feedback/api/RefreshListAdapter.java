/*
 * List adapter that ListRefreshHandler passes each replaced item list to through updateItems.
 */
package com.renvozo.feedback.api;

import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class RefreshListAdapter<T> extends BaseAdapter {
    public abstract void updateItems(ArrayList<T> arrayList);
}
