/*
 * Edits a single picture inside a puzzle layout through a horizontal filter list and replace,
 * rotate and flip buttons. onViewCreated takes the event listener and the preview controller from
 * the hosting context. Button taps and filter picks both go through that controller, and every
 * edit except replace sets modified. When restore is set, applyParam and showing the panel again
 * both select the stored filter in the list and give it the stored strength.
 */
package com.renvozo.puzzle;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.BaseRecyclerViewHolder;
import com.renvozo.meitupic.materialcenter.contract.MaterialChecker;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.FilterEntity;
import com.renvozo.meitupic.materialcenter.defaults.DefaultChecker;
import com.renvozo.meitupic.materialcenter.defaults.MaterialListAdapter;
import com.renvozo.meitupic.materialcenter.download.MaterialAdapter;
import com.renvozo.meitupic.materialcenter.download.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.download.MaterialSelector;
import com.renvozo.meitupic.materialcenter.download.SubCategoryAdapter;
import com.renvozo.puzzle.core.PuzzleFragmentsController;
import com.renvozo.puzzle.core.PuzzlePreviewController;
import com.mt.mtxx.mtxx.res.R;

import java.util.List;

/**
 * 拼图中单张图片的编辑面板：滤镜列表，以及替换、旋转、水平翻转与垂直翻转
 */
public class PuzzlePhotoEditFragment extends MaterialBaseFragment implements View.OnClickListener {

    /**
     * Set only if the host context implements PuzzleEventListener; while it is null, the replace
     * button does nothing.
     */
    private PuzzleFragmentsController.PuzzleEventListener listener;
    /**
     * Set only when the host is ActivityPuzzle; while it is null, all four buttons and filter item
     * taps are ignored, and the selection checker reports itself disabled.
     */
    private PuzzlePreviewController previewController;
    /**
     * 面板显示时是否恢复为当前图片的滤镜
     */
    private boolean restore;
    /**
     * 面板显示后图片是否被修改过
     */
    private boolean modified;
    /**
     * Filter id and strength (0~1) stored by applyParam, which selectFilter later looks up and
     * applies.
     */
    private long filterMaterialId;
    private float filterAlpha;
    /**
     * One drawable shared as the placeholder that loadPreview receives for every filter row.
     */
    private final Drawable placeholder = new ColorDrawable(0xFF555555);

    /**
     * Packs the panel settings into the argument bundle: no sub-category list, the filter
     * sub-module, the default filter sub-category as the initial one, no auto-apply, and the
     * number of pictures in the puzzle.
     */
    public static PuzzlePhotoEditFragment newInstance(int photoAmount) {
        PuzzlePhotoEditFragment fragment = new PuzzlePhotoEditFragment();
        Bundle args = new Bundle();
        args.putBoolean("boolean_arg_key_has_subcategory_list_ui", false);
        args.putLong("long_arg_key_involved_sub_module", SubModule.FILTER.getSubModuleId());
        args.putBoolean("arg_key_initial_visibility_independent", true);
        args.putLong("arg_key_initial_selected_subcategory_id", FilterEntity.DEFAULT_SUBCATEGORY_ID_FOR_LITE_VERSION);
        // 滤镜只在点击时应用到所选图片
        args.putBoolean("boolean_arg_key_auto_apply", false);
        args.putInt("key_puzzle_selected_picture_number", photoAmount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.meitu_puzzle__fragment_photo_edit, container, false);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.rv_photo_filter);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // No adapter is set on the list here; it is only handed to materialViewModel.
        materialViewModel.detailRecyclerView = list;
        // All four buttons share this fragment's onClick, which tells them apart by view id.
        root.findViewById(R.id.btn_photo_replace).setOnClickListener(this);
        root.findViewById(R.id.btn_photo_rotate).setOnClickListener(this);
        root.findViewById(R.id.btn_photo_flip_horizontal).setOnClickListener(this);
        root.findViewById(R.id.btn_photo_flip_vertical).setOnClickListener(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = getContext();
        // Both lookups use instanceof, so a host of another type leaves the field null instead of
        // failing the cast.
        if (context instanceof PuzzleFragmentsController.PuzzleEventListener) {
            listener = (PuzzleFragmentsController.PuzzleEventListener) context;
        }
        if (context instanceof ActivityPuzzle) {
            previewController = ((ActivityPuzzle) context).getPreviewController();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the panel is shown again while restore is set, the stored filter is
        // reselected; hiding it changes nothing.
        if (!hidden && restore) {
            selectFilter();
        }
    }

    public void setRestore(boolean restore) {
        this.restore = restore;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * 记下所选图片的滤镜与强度（0~1），需要恢复时在列表中选中它
     */
    public void applyParam(long filterMaterialId, float filterAlpha) {
        this.filterMaterialId = filterMaterialId;
        this.filterAlpha = filterAlpha;
        // With restore off, the values are only stored and are applied when the panel is next
        // shown with restore on.
        if (restore) {
            selectFilter();
        }
    }

    public void setSelectedPosition(int position) {
        MaterialAdapter<?> adapter = materialViewModel.materialAdapter;
        if (adapter != null) {
            // The position counts materials only, so header rows are skipped: with one header,
            // position 2 selects adapter row 3.
            adapter.selectAt(adapter.getHeaderCount() + position, true);
        }
    }

    private void selectFilter() {
        // Linear search by id that stops at the first match; if the sub-category or its materials
        // are absent, or no id matches, nothing is selected.
        SubCategoryEntity subCategory = getMaterialPresenter().getSubCategory();
        if (subCategory != null && subCategory.getMaterials() != null) {
            for (MaterialEntity material : subCategory.getMaterials()) {
                if (material.getMaterialId() == filterMaterialId) {
                    ((FilterEntity) material).setFilterAlphaByUser((int) (filterAlpha * 100));
                    getMaterialPresenter().selectMaterial(material);
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while there is no controller or it is still processing, so a new edit
        // never starts during a running one.
        if (previewController == null || previewController.isProcessing()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_photo_replace) {
            if (listener != null) {
                // Replace is left to the host and does not set modified.
                listener.onPuzzleReset();
            }
        } else if (id == R.id.btn_photo_rotate) {
            // Rotate and both flips act on the checked patch in the preview and mark the picture
            // as modified.
            previewController.rotateCheckedPatchContentToRightAngle(true);
            modified = true;
        } else if (id == R.id.btn_photo_flip_horizontal) {
            previewController.horizontalFlipCheckedPatchContent();
            modified = true;
        } else if (id == R.id.btn_photo_flip_vertical) {
            previewController.verticalFlipCheckedPatchContent();
            modified = true;
        }
    }

    @Override
    public MaterialChecker createSelectionFilter() {
        // isEnabled turns false while there is no preview controller. isMaterialEnabled applies
        // the filter as a side effect and accepts only FilterEntity items.
        return new DefaultChecker() {
            @Override
            public boolean isEnabled() {
                return previewController != null;
            }

            @Override
            public boolean isMaterialEnabled(MaterialEntity entity) {
                return applyFilter(entity);
            }
        };
    }

    /**
     * 滤镜应用到当前选中的图片
     */
    private boolean applyFilter(MaterialEntity entity) {
        // Non-filter materials are rejected without touching the preview. previewController is not
        // null-checked here; the item click path checks it in canHandleClick first.
        if (entity instanceof FilterEntity) {
            previewController.applyFilterOnPreview((FilterEntity) entity, false);
            modified = true;
            return true;
        }
        return false;
    }

    @Override
    public MaterialSelector createMaterialPresenter() {
        // Both the default category and the sub-category list start on the default filter
        // sub-category, and within a sub-category the original (unfiltered) material is selected
        // first.
        return new MaterialSelector(this) {
            @Override
            public long getDefaultCategoryId() {
                return FilterEntity.DEFAULT_SUBCATEGORY_ID_FOR_LITE_VERSION;
            }

            @Override
            public long getDefaultSubCategoryIdFor(long subCategoryId) {
                // 默认选中原图
                return FilterEntity.generateOriginalFilterMaterialId(subCategoryId);
            }
        };
    }

    @Override
    public MaterialAdapter createSubCategoryAdapter(SubCategoryEntity subCategory, int initialSelectedId) {
        return new FilterAdapter(subCategory, initialSelectedId);
    }

    @Override
    public SubCategoryAdapter createListAdapter(List<SubCategoryEntity> subCategories, int initialSelectedId) {
        return new MaterialListAdapter(subCategories, initialSelectedId);
    }

    /**
     * The view fields are filled in onCreateViewHolder, not in the constructor.
     */
    private static class FilterViewHolder extends BaseRecyclerViewHolder {
        ImageView thumbnail;
        TextView name;

        FilterViewHolder(View view, View.OnClickListener listener) {
            super(view, listener);
        }
    }

    private class FilterAdapter extends MaterialAdapter<FilterViewHolder> {

        /**
         * One listener shared by every row. Taps are refused while there is no controller or it is
         * processing, and the preview changes only when updateItemView reports the row as
         * selected, using the presenter's selected material.
         */
        private final View.OnClickListener clickListener = new MaterialItemClickListener() {
            @Override
            public boolean canHandleClick(View v) {
                return previewController != null && !previewController.isProcessing();
            }

            @Override
            public void updateItemView(View v, int position, MaterialAdapter adapter, boolean selected) {
                if (selected) {
                    applyFilter(getMaterialPresenter().getSelectedMaterial());
                }
            }
        };

        FilterAdapter(SubCategoryEntity subCategory, int initialSelectedId) {
            super(subCategory, initialSelectedId);
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.meitu_puzzle__photo_filter_item, parent, false);
            FilterViewHolder holder = new FilterViewHolder(view, clickListener);
            holder.thumbnail = (ImageView) view.findViewById(R.id.iv_photo_filter_thumb);
            holder.name = (TextView) view.findViewById(R.id.tv_photo_filter_name);
            return holder;
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            // Base binding runs first, and this method then fills in the name and the thumbnail.
            onBindHolder(holder, position);
            // Adapter positions include header rows, so the header count is subtracted: with one
            // header, position 1 maps to material 0.
            MaterialEntity material = getMaterials().get(position - getHeaderCount());
            holder.name.setText(material.getMaterialName());
            loadPreview(holder.thumbnail, material, placeholder);
        }
    }
}
