/*
 * Shows every filter material in one horizontal row. A FilterEntity picked either through the
 * selection checker or by tapping an item goes to the adjust controller and then to the preview
 * controller. Taps are refused while the preview controller is still processing. The filter
 * manager opens as an overlay fragment; its confirmed order is saved and pushed into the material
 * core. The host sets the controllers through the setters, and each use checks them for null.
 */
package com.renvozo.meitupic.modularembellish.filter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.uxkit.util.recyclerViewUtil.MTLinearLayoutManager;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.BaseRecyclerViewHolder;
import com.renvozo.meitupic.materialcenter.contract.MaterialChecker;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SortCategory;
import com.renvozo.meitupic.materialcenter.core.baseentities.TouchItem;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.FilterEntity;
import com.renvozo.meitupic.materialcenter.defaults.DefaultChecker;
import com.renvozo.meitupic.materialcenter.download.MaterialAdapter;
import com.renvozo.meitupic.materialcenter.download.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.download.MaterialSelector;
import com.renvozo.meitupic.materialcenter.download.SubCategoryAdapter;
import com.renvozo.meitupic.modularembellish.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 美化-特效的滤镜列表：所有特效素材排成一行，选中的滤镜交给预览控制器预览，其参数交给调节控制器
 */
public class FilterSelectorFragment extends MaterialBaseFragment implements FilterManagerFragment.FilterManagerListener {

    /**
     * May stay null if the host never sets it; clicks are then always accepted.
     */
    private FilterPreviewController previewController;
    private FilterAdjustController adjustController;
    /** 图片已按原图处理过（相机或编辑结果） */
    private boolean processedAsOriginal;

    public void setProcessedAsOriginal(boolean processedAsOriginal) {
        this.processedAsOriginal = processedAsOriginal;
    }

    public void setPreviewController(FilterPreviewController previewController) {
        this.previewController = previewController;
    }

    public void setAdjustController(FilterAdjustController adjustController) {
        this.adjustController = adjustController;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meitu_filters__fragment_filter_selector, container, false);
        RecyclerView filterList = (RecyclerView) view.findViewById(R.id.rv_filter_list);
        MTLinearLayoutManager layoutManager = new MTLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(layoutManager);
        // The filter row, the sub-category list and the scroll-end tip are handed to the base
        // fragment's view model, so the base class works with these views instead of its own.
        materialViewModel.detailRecyclerView = filterList;
        materialViewModel.recyclerView = (RecyclerView) view.findViewById(R.id.rv_filter_sub_category_list);
        materialViewModel.tipsView = view.findViewById(R.id.btn_filter_scroll_end);
        view.findViewById(R.id.btn_filter_manager).setOnClickListener(v -> openFilterManager());
        return view;
    }

    /**
     * 打开滤镜管理（排序、显示或隐藏），放入返回栈，返回键先关闭它
     */
    private void openFilterManager() {
        ArrayList<SortCategory> sortCategories = getMaterialCore().getSortCategories(Category.FILTER);
        // With no sort categories, a null or an empty list, the button does nothing.
        if (sortCategories != null && !sortCategories.isEmpty()) {
            // The fragment is added over android.R.id.content, so it covers the whole activity.
            // commitAllowingStateLoss keeps the commit from throwing if the activity state was
            // already saved.
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, FilterManagerFragment.newInstance(Category.FILTER, sortCategories,
                            getMaterialPresenter().getSubCategoryId()), "FilterManagerFragment")
                    .addToBackStack(null).commitAllowingStateLoss();
        }
    }

    @Override
    public void onListConfirmed(Category category, ArrayList<SortCategory> list) {
        // The user's order is persisted first, then the in-memory sort list for the category is
        // replaced, so the row follows the new order.
        MaterialCenterHelper.saveUserSort(list);
        getMaterialCore().updateSortList(category, list);
    }

    @Override
    public void onItemBound(ImageView materialIcon, Category category, long categoryId, TouchItem touchItem) {
        MaterialEntity entity = getMaterialCore().findMaterial(touchItem.id, true);
        // When no material is found for the bound item's id, the icon is left untouched.
        if (entity != null) {
            loadPreview(materialIcon, entity, null);
        }
    }

    /**
     * 选中的滤镜先按预览尺寸渲染；非滤镜素材不可选
     */
    boolean applyFilter(MaterialEntity entity) {
        // instanceof is false for null as well, so a null entity or any non-filter material
        // returns false and neither controller is touched.
        if (!(entity instanceof FilterEntity)) {
            return false;
        }
        FilterEntity filter = (FilterEntity) entity;
        // The adjust controller gets the filter before the preview renders it, and either call is
        // skipped if its controller is null.
        if (adjustController != null) {
            adjustController.setFilterEntity(filter);
        }
        if (previewController != null) {
            previewController.applyFilter(filter, true);
        }
        return true;
    }

    @Override
    public MaterialChecker createSelectionFilter() {
        return new DefaultChecker() {
            @Override
            public boolean isMaterialEnabled(MaterialEntity entity) {
                // Checking whether a material is enabled also applies it, so every check on a
                // FilterEntity pushes it to both controllers as a side effect.
                return applyFilter(entity);
            }
        };
    }

    @Override
    public MaterialSelector createMaterialPresenter() {
        return new MaterialSelector(this) {
            @Override
            public long getDefaultCategoryId() {
                return Category.FILTER.getDefaultSubCategoryId();
            }

            @Override
            public long getDefaultSubCategoryIdFor(long categoryId) {
                // Every category gets -1 as its default sub-category id.
                return -1L;
            }
        };
    }

    @Override
    public MaterialAdapter createSubCategoryAdapter(SubCategoryEntity subCategory, int selectedPosition) {
        // A single sub-category and a list of sub-categories both get a FilterAdapter, so either
        // source is drawn with the same filter item layout.
        return new FilterAdapter(subCategory, selectedPosition);
    }

    @Override
    public MaterialAdapter createSubCategoryListAdapter(List<SubCategoryEntity> subCategories, int selectedPosition) {
        return new FilterAdapter(subCategories, selectedPosition);
    }

    @Override
    public SubCategoryAdapter createListAdapter(List<SubCategoryEntity> subCategories, int selectedPosition) {
        return null;
    }

    private static class FilterHolder extends BaseRecyclerViewHolder {
        final ImageView thumbnail;
        final TextView name;

        FilterHolder(View itemView, View.OnClickListener listener) {
            super(itemView, listener);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_filter_thumbnail);
            name = (TextView) itemView.findViewById(R.id.tv_filter_name);
        }
    }

    /**
     * Inner class, so the click listener can read previewController and call applyFilter on the
     * fragment.
     */
    private class FilterAdapter extends MaterialAdapter<FilterHolder> {

        /**
         * One listener instance is shared by every holder this adapter creates.
         */
        private final View.OnClickListener clickListener = new MaterialItemClickListener() {
            @Override
            public boolean canHandleClick(View v) {
                // Blocks a new selection while a preview render is in progress, so a second filter
                // cannot start before the first finishes.
                return previewController == null || !previewController.isProcessing();
            }

            @Override
            public void updateItemView(View v, int position, MaterialAdapter adapter, boolean selected) {
                // 点选了滤镜时应用它
                if (selected) {
                    // Applies the presenter's currently selected material, not the item at
                    // position; if that is not a FilterEntity, applyFilter ignores it.
                    applyFilter(getMaterialPresenter().getSelectedMaterial());
                }
            }
        };

        FilterAdapter(SubCategoryEntity subCategory, int selectedPosition) {
            super(subCategory, selectedPosition);
        }

        FilterAdapter(List<SubCategoryEntity> subCategories, int selectedPosition) {
            super(subCategories, selectedPosition);
        }

        @Override
        public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.meitu_filters__filter_item, parent, false);
            return new FilterHolder(item, clickListener);
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position) {
            onBindHolder(holder, position);
            // Adapter positions include header rows, so the material index is shifted: with one
            // header, position 3 reads material 2.
            MaterialEntity filter = getMaterials().get(position - getHeaderCount());
            holder.name.setText(filter.getMaterialName());
            loadPreview(holder.thumbnail, filter, null);
        }
    }
}
