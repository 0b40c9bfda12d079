/*
 * Base RecyclerView adapter holding a list of items and one selected position, -1 meaning none.
 * Item count and view type go through getBasicItemCount and getBasicItemViewType, which subclasses
 * may override. The selection follows inserts and removals only when the caller reports them
 * through onItemInserted and onItemRemoved. Subclasses show the selection by calling onBindHolder.
 */
package com.renvozo.library.uxkit.util.recyclerViewUtil.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据列表适配器：列表项之前可有若干头部项，记录一个选中位置
 */
public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerViewHolder, T> extends RecyclerView.Adapter<VH> {

    protected final int itemLayoutId;
    private List<T> dataSet;
    private int selectedPosition = -1;
    private boolean notifyEnabled = true;

    public BaseRecyclerAdapter(List<T> dataSet, int itemLayoutId) {
        // A null list is replaced by an empty one, so dataSet is never null; a given list is kept
        // by reference.
        this.dataSet = dataSet != null ? dataSet : new ArrayList<T>();
        this.itemLayoutId = itemLayoutId;
    }

    public List<T> getDataSet() {
        return dataSet;
    }

    public List<T> getEntries() {
        return dataSet;
    }

    /**
     * Does not notify the RecyclerView or reset the selected position.
     */
    public void setDataSet(List<T> dataSet) {
        this.dataSet = dataSet != null ? dataSet : new ArrayList<T>();
    }

    public void appendData(List<T> data) {
        if (data != null) {
            // Adds to the current list without notifying the RecyclerView.
            dataSet.addAll(data);
        }
    }

    /**
     * 数据项数（不含头部项）
     */
    public int getCount() {
        return dataSet.size();
    }

    public int getHeaderCount() {
        return 0;
    }

    public int getBasicItemCount() {
        return dataSet.size();
    }

    public int getBasicItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return getBasicItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return getBasicItemViewType(position);
    }

    /**
     * Checked against getItemCount, so a subclass that overrides the count also changes which
     * positions are valid.
     */
    public boolean isValidPosition(int position) {
        return position >= 0 && position < getItemCount();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 选中某位置；notify 且未关闭通知时刷新新旧两项
     */
    public void selectAt(int position, boolean notify) {
        int old = selectedPosition;
        // Stored even when notification is skipped or the position is out of range, such as -1 to
        // clear.
        selectedPosition = position;
        // With notifications turned off, the new selection shows only on the next rebind.
        if (notify && notifyEnabled) {
            if (isValidPosition(old)) {
                notifyItemChanged(old);
            }
            if (isValidPosition(position)) {
                notifyItemChanged(position);
            }
        }
    }

    public void setNotifyEnabled(boolean enabled) {
        notifyEnabled = enabled;
    }

    /**
     * 在 position 处插入了一项后，选中位置随之后移
     */
    public void onItemInserted(int position) {
        // An insert at or before the selected index pushes it down: with 3 selected, inserting at
        // 3 gives 4 and inserting at 5 leaves 3.
        if (selectedPosition >= 0 && position <= selectedPosition) {
            selectedPosition++;
        }
    }

    /**
     * 删除 position 处的项后，选中位置随之前移；删除的正是选中项时不再有选中项
     */
    public void onItemRemoved(int position) {
        // With 3 selected, removing index 1 gives 2. With no selection (-1), no removal at an
        // index of 0 or more changes it.
        if (position == selectedPosition) {
            selectedPosition = -1;
        } else if (position < selectedPosition) {
            selectedPosition--;
        }
    }

    /**
     * 基础绑定：标出选中项
     */
    public void onBindHolder(VH holder, int position) {
        // Subclasses call this from their own binding to get the selected state.
        holder.itemView.setSelected(position == selectedPosition);
    }
}
