/*
 * Concrete MaterialAdapter over BaseRecyclerViewHolder. It asks the overridable createHolder hook
 * for each view holder and forwards binding to the superclass onBindHolder. The default hook
 * returns null, and onCreateViewHolder replaces that null with a holder around a blank View.
 */
package com.renvozo.meitupic.materialcenter.defaults;

import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.BaseRecyclerViewHolder;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.download.MaterialAdapter;

import java.util.List;

public class DefaultMaterialAdapter extends MaterialAdapter<BaseRecyclerViewHolder> {

    public DefaultMaterialAdapter(SubCategoryEntity categoryEntity, int type) {
        super(categoryEntity, type);
    }

    public DefaultMaterialAdapter(List categoryList, int type) {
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
        // Binding logic lives in MaterialAdapter.onBindHolder; this override only forwards the
        // holder and position unchanged.
        onBindHolder(holder, position);
    }

    /**
     * Subclasses override this to supply real rows. Returning null, as this default does, makes
     * onCreateViewHolder fall back to a blank-View holder.
     */
    public BaseRecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
        return null;
    }
}
