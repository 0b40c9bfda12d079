/*
 * SubCategoryAdapter over BaseRecyclerViewHolder that takes its holders from the overridable
 * createHolder hook and forwards binding to the superclass onBindHolder. The default hook returns
 * null, which onCreateViewHolder turns into a holder wrapping a blank View.
 */
package com.renvozo.meitupic.materialcenter.defaults;

import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.BaseRecyclerViewHolder;
import com.renvozo.meitupic.materialcenter.download.SubCategoryAdapter;

import java.util.List;

public class MaterialListAdapter extends SubCategoryAdapter<BaseRecyclerViewHolder> {
    
    public MaterialListAdapter(List categoryList, int type) {
        super(categoryList, type);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerViewHolder holder = createHolder(parent, viewType);
        // Without a subclass holder the list shows empty rows rather than failing.
        return holder != null ? holder : new BaseRecyclerViewHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        onBindHolder(holder, position);
    }

    /**
     * Override point for subclasses; this default null is what triggers the blank-View fallback in
     * onCreateViewHolder.
     */
    public BaseRecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
        return null;
    }
}
