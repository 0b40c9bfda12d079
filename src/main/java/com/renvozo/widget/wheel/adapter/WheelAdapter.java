/*
 * Contract a wheel widget uses to get its item count, item views and an empty view, each given a
 * reusable convertView, and to register data-change observers.
 */
package com.renvozo.widget.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelAdapter {

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    View getEmptyView(View convertView, ViewGroup parent);

    View getView(int index, View convertView, ViewGroup parent);

    int getCount();
}
