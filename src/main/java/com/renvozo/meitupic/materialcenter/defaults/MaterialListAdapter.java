package com.renvozo.meitupic.materialcenter.defaults;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.BaseRecyclerViewHolder;
import com.renvozo.meitupic.materialcenter.download.SubCategoryAdapter;

import java.util.List;

public class MaterialListAdapter extends SubCategoryAdapter {
    
    public MaterialListAdapter(List categoryList, int type) {
        super(categoryList, type);
    }

    /**
     * Same pattern as DefaultMaterialAdapter: holder creation goes through createHolder, which
     * subclasses override to return a holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseRecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
        return null;
    }
}
