package com.renvozo.meitupic.materialcenter.defaults;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.BaseRecyclerViewHolder;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.download.MaterialAdapter;

import java.util.List;

public class DefaultMaterialAdapter extends MaterialAdapter {

    public DefaultMaterialAdapter(SubCategoryEntity categoryEntity, int type) {
        super(categoryEntity, type);
    }

    public DefaultMaterialAdapter(List categoryList, int type) {
        super(categoryList, type);
    }

    /**
     * Holder creation is delegated to createHolder, which subclasses override. Both constructors
     * only pass the subcategory or list, plus type, to MaterialAdapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseRecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
        return null;
    }
}
