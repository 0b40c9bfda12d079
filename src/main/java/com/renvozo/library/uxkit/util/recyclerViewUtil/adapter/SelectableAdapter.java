/*
 * Single-choice RecyclerView adapter. Subclasses create holders in createLevelHolder and bind in
 * bindLevel, which by default marks the row at the selected position. The selected index starts at
 * defaultIndex. getSelectedItem returns null when the index falls outside the list, and
 * selectPosition refreshes only the old and new rows.
 */
package com.renvozo.library.uxkit.util.recyclerViewUtil.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * 单选列表适配器
 */
public abstract class SelectableAdapter<T, VH extends BaseRecyclerViewHolder> extends RecyclerView.Adapter<VH> {

    private final List<T> items;
    private int selectedPosition;

    public SelectableAdapter(List<T> items, int defaultIndex) {
        this.items = items;
        this.selectedPosition = defaultIndex;
    }

    public abstract VH createLevelHolder(ViewGroup parent, int viewType);

    /**
     * 基础绑定：标出选中项
     */
    public void bindLevel(VH holder, int position) {
        // An override that does not call this loses the selected-state marking.
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLevelHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindLevel(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return items == null ? 0 : items.size();
    }

    public List<T> getItems() {
        return items;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public T getSelectedItem() {
        // The range check covers -1 and a list that has shrunk since the selection was made.
        return selectedPosition >= 0 && selectedPosition < getItemCount() ? items.get(selectedPosition) : null;
    }

    public void selectPosition(int position, boolean notify) {
        int old = selectedPosition;
        selectedPosition = position;
        if (notify) {
            // The old row is refreshed only while its index is still in range.
            if (old >= 0 && old < getItemCount()) {
                notifyItemChanged(old);
            }
            notifyItemChanged(position);
        }
    }
}
