/*
 * Base RecyclerView adapter over a list and a selected position, both given at construction. A
 * null list counts as zero items. Changing the selection with notify refreshes every row through
 * notifyDataSetChanged.
 */
package com.renvozo.library.uxkit.util.recyclerViewUtil.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * 带一个选中位置的数据列表适配器
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    private final List<T> dataList;
    private int selectedPosition;

    public BaseRecyclerViewAdapter(List<T> dataList, int selectedPosition) {
        this.dataList = dataList;
        this.selectedPosition = selectedPosition;
    }

    public List<T> getDataList() {
        return dataList;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position, boolean notify) {
        // Stored without a range check.
        selectedPosition = position;
        if (notify) {
            notifyDataSetChanged();
        }
    }
}
