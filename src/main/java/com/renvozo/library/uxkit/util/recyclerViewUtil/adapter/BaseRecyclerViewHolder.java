/*
 * ViewHolder base whose second constructor attaches one click listener to the whole item view. A
 * null listener leaves the view's existing listener in place.
 */
package com.renvozo.library.uxkit.util.recyclerViewUtil.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项的 ViewHolder：可给整个列表项设置点击监听
 */
public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public BaseRecyclerViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        if (clickListener != null) {
            itemView.setOnClickListener(clickListener);
        }
    }
}
