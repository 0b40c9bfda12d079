/*
 * Abstract recycler adapter whose items are subcategory entities. It exposes the data set as a
 * subcategory list and adds a static lookup from subcategory id to list index.
 */
package com.renvozo.meitupic.materialcenter.download;

import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.BaseRecyclerAdapter;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.BaseRecyclerViewHolder;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

import java.util.List;

public abstract class SubCategoryAdapter<VH extends BaseRecyclerViewHolder> extends BaseRecyclerAdapter<VH, SubCategoryEntity> {

    public SubCategoryAdapter(List<SubCategoryEntity> dataSet, int itemLayoutId) {
        super(dataSet, itemLayoutId);
    }

    public List<SubCategoryEntity> getSubCategories() {
        return super.getDataSet();
    }

    /**
     * Scans for the first entry whose subcategory id equals scId and returns its index via
     * indexOf. A null or empty list, or no match, yields -38 when requirePosition is true and -37
     * otherwise.
     */
    public static int indexOfSubCategory(List<SubCategoryEntity> subCategories, long scId, boolean requirePosition) {
        int notFound = requirePosition ? -38 : -37;
        int index = notFound;

        if (subCategories != null && !subCategories.isEmpty()) {
            SubCategoryEntity subCategory = null;
            for (SubCategoryEntity sc : subCategories) {
                if (sc.getSubCategoryId() == scId) {
                    subCategory = sc;
                    break;
                }
            }

            if (subCategory != null) {
                index = subCategories.indexOf(subCategory);
            }
        }

        return index;
    }
}
