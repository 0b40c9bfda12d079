/*
 * Backs the material management grid: a list of sub-categories, each holding materials, is shown
 * as grouped rows whose width, height and background depend on the page's category id. The
 * caller's sub-category list is held by reference and edited in place by clearAll,
 * deleteSelectedMaterials and addMaterial. selectedMaterials is the one record of what is
 * selected: item clicks and selectAll change it, binding reads it to set each checkbox or chosen
 * indicator, and changes in count are reported through mHelper's onRangeChanged when it is set.
 * The material count is a cached sum, rebuilt only by refresh and by full data-set change
 * notifications.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.modularmaterialcenter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 素材管理页素材列表适配器
 */
public class MaterialManageAdapter extends MaterialManageAdapterBase<MaterialManageAdapter.EmptyViewHolder, MaterialManageAdapter.MaterialViewHolder> {
    private static final String TAG = MaterialManageAdapter.class.getSimpleName();
    /**
     * Adapter positions gathered by deleteSelectedMaterials and passed to notifyItemsRemoved.
     */
    protected final Set<Integer> removedPositions = new HashSet<>();
    /* 当前分类下所有素材的数量 */
    private int materialCount;
    /*当前页面的分类id*/
    private long categoryId;
    /**
     * Grid column count, fixed in the constructor from the category and the screen width;
     * createLayoutManager reads it.
     */
    private int spanCount;
    /**
     * Row height, 1.5 times the computed column width.
     */
    private int itemHeight;
    /**
     * Column width scaled by 113/80.
     */
    private int thumbnailHeight;
    /**
     * 本地缓存的子分类及素材数据
     */
    private List<SubCategoryEntity> subCategories;
    private Context context;
    /**
     * Background colours are resolved once here so that binding only picks one by the material's
     * category.
     */
    private int stickerBackgroundColor;
    private int cameraStickerBackgroundColor;
    private int defaultBackgroundColor;
    /*已注册的复选框*/
    private HashMap<Integer, CheckBox> checkBoxes = new HashMap<>();
    /*复选框计数*/
    private Integer checkBoxTagCounter = 0;
    /*标记点是否需要展示*/
    private boolean chosenIndicatorEnabled = false;
    /*已注册的选中标记视图*/
    private HashMap<Integer, View> indicatorViews = new HashMap<>();
    /**
     * Next key for indicatorViews, advanced the same way as checkBoxTagCounter.
     */
    private Integer indicatorViewCounter = 0;
    /*选中的素材列表*/
    private final List<MaterialEntity> selectedMaterials = new ArrayList<>();

    /**
     * Used by the click listener to map a clicked row view back to its MaterialViewHolder.
     */
    private RecyclerView recyclerView;

    /**
     * RecyclerView calls onChanged only for full notifyDataSetChanged calls, so range
     * notifications such as notifyItemRangeRemoved do not recompute materialCount through this
     * observer.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            //数据源发生变化时，更新计算当前素材总量
            updateMaterialCount();
        }
    };

    /*
* 设置数据集引用
*/
    @Override
    public void setSubCategories(List<SubCategoryEntity> subCategories) {
        // Only the reference is stored and the count is not recomputed here; call refresh or
        // notifyDataSetChanged so materialCount matches the new list.
        this.subCategories = subCategories;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // Any IndexOutOfBoundsException raised during a layout pass is printed and that pass ends
        // without laying out, so the exception does not reach the caller.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context,
                spanCount, GridLayoutManager.VERTICAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        };
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Adapter position 0 takes a whole row; every other position takes one column.
                // With spanCount 4, position 0 fills the first row and positions 1 to 4 share the
                // second.
                return position == 0 ? spanCount : 1;
            }
        });
        return gridLayoutManager;
    }

    /**
     * spanCount must be set before the item width is computed, because that width divides the
     * screen by it.
     */
    public MaterialManageAdapter(Context context, RecyclerView recycleView, long categoryId) {
        this.context = context;
        this.categoryId = categoryId;
        this.recyclerView = recycleView;

        //注册数据源变化监听器
        registerAdapterDataObserver(dataObserver);

        Resources resources = this.context.getResources();

        // The border padding is counted twice (left and right edges); the inner padding is counted
        // twice per gap between columns.
        int gridSplitWidth = resources.getDimensionPixelSize(R.dimen.meitu_material_center__material_manager_material_border_padding);
        int gridPadding = resources.getDimensionPixelSize(R.dimen.meitu_material_center__material_manager_material_inner_padding);

        //初始化不同类型素材的资源
        stickerBackgroundColor = resources.getColor(R.color.c_e1e4ea);
        cameraStickerBackgroundColor = resources.getColor(R.color.c_19000000);
        defaultBackgroundColor = resources.getColor(R.color.white);

        //根据不同的分类设置不同的RecyclerView列数
        if (categoryId == Category.STICKER.getCategoryId() ||
                categoryId == Category.MAGIC_PEN.getCategoryId()) {
            spanCount = 4;
        } else if (categoryId == Category.CAMERA_STICKER.getCategoryId()) {
            chosenIndicatorEnabled = true;
            // Screens narrower than 720 px get one column fewer: camera stickers use 5 instead of
            // 6, and the other categories use 3 instead of 4.
            if (DensityUtil.getScreenWidth() < 720) {
                spanCount = 5;
            } else {
                spanCount = 6;
            }
        } else {
            if (DensityUtil.getScreenWidth() < 720) {
                spanCount = 3;
            } else {
                spanCount = 4;
            }
        }

        //素材宽度=屏幕宽度-分割线宽度-边距
        int itemWidth = (DensityUtil.getScreenWidth() - gridSplitWidth * 2 - gridPadding * 2 * (spanCount - 1)) / spanCount;

        // Worked example with a 1080 px screen, an 8 px border, 4 px inner padding and spanCount
        // 4: itemWidth = (1080 - 16 - 24) / 4 = 260, so itemHeight = 390 and thumbnailHeight = 367
        // after the float result 367.25 is truncated.
        int top = resources.getDimensionPixelSize(R.dimen.meitu_material_center__material_manager_material_top_padding);

        //素材项的高度，宽/高为80:120
        this.itemHeight = (int) (itemWidth * 120 / 80f);
        //缩略图的高度，宽/高为80:113
        this.thumbnailHeight = (int) (itemWidth * 113 / 80f);
    }

    @Override
    public void refresh() {
        // The count is rebuilt before the base refresh, so anything the base refresh triggers sees
        // the current total.
        updateMaterialCount();
        super.refresh();
    }

    /**
     * Sums the material list sizes of every sub-category, counting null lists as zero. For
     * example, lists of 3 and 5 plus a null list give 8. The total is reported only when enabled
     * is true and mHelper is set.
     */
    private void updateMaterialCount() {
        this.materialCount = 0;
        if (subCategories != null && subCategories.size() > 0) {
            for (SubCategoryEntity subCategoryEntity : subCategories) {
                if (subCategoryEntity.getMaterials() != null) {
                    materialCount += subCategoryEntity.getMaterials().size();
                }
            }
        }

        if (enabled) {
            if (mHelper != null) {
                int selectedCount = selectedMaterials.size();
                mHelper.onRangeChanged(materialCount, selectedCount);
            }
        }
    }

    /**
     * Gives a checkbox or indicator an Integer tag key the first time it is seen, so a recycled
     * view is registered once and selectAll can reach every view bound so far. The tags on these
     * views must be null or Integer, because of the cast.
     */
    private void registerIndicatorViews(CheckBox checkBox, View chosenIndicator) {
        //注册复选框到checkBoxes集合中
        if ((Integer) checkBox.getTag() == null) {
            checkBox.setTag(checkBoxTagCounter);
            checkBoxes.put(checkBoxTagCounter++, checkBox);
        }
        //注册选中标记到indicatorViews集合中
        if (chosenIndicator != null) {
            if ((Integer) chosenIndicator.getTag() == null) {
                chosenIndicator.setTag(indicatorViewCounter);
                indicatorViews.put(indicatorViewCounter++, chosenIndicator);
            }
        }
    }

    @Override
    public int getMaterialCount() {
        return materialCount;
    }

    /**
     * Same cached value as getMaterialCount; it is stale until updateMaterialCount runs again.
     */
    public int getTotalMaterialCount() {
        return materialCount;
    }

    @Override
    public void clearAll() {
        // Clears the selection and empties the shared list in place, which is the caller's list
        // too; no change notification is sent from here.
        selectedMaterials.clear();
        if (subCategories != null && subCategories.size() > 0) {
            subCategories.clear();
        }
        materialCount = 0;
    }

    @Override
    public void deleteSelectedMaterials() {
        if (subCategories != null) {
            // Taken before any removal, so the count passed to notifyItemsRemoved is the count
            // from before the delete.
            final int groupCount = getItemCount();
            if (selectedMaterials.size() > 0) {
                // Each selected material is matched by material id, not by equals. The first match
                // found across sub-categories, in list order, is removed and the search for that
                // material stops.
                for (MaterialEntity selected : selectedMaterials) {
                    boolean beforeChildFound = false;
                    for (SubCategoryEntity entity : subCategories) {
                        List<MaterialEntity> materialList = entity.getMaterials();
                        // The size is read once; this is fine only because the loop breaks right
                        // after remove.
                        int materialListSize = materialList.size();
                        for (int i = 0; i < materialListSize; i++) {
                            MaterialEntity child = materialList.get(i);
                            if (child.getMaterialId() == (selected.getMaterialId())) {
                                materialList.remove(child);
                                int fp = getChildSpanSize(0, i);
                                notifyItemRangeRemoved(fp, 1);
                                removedPositions.add(fp);
                                beforeChildFound = true;
                                break;
                            }
                        }
                        if (beforeChildFound) {
                            break;
                        }
                    }
                }
                //清除已选的素材。
                selectedMaterials.clear();
            }

            //调用通知删除
            notifyItemsRemoved(removedPositions, groupCount);
        }
    }

    @Override
    public int getChildViewType(int groupPosition, int childPosition) {
        // The view type comes from the material's own category id, not from its group.
        MaterialEntity materialEntity = subCategories.get(groupPosition).getMaterials().get(childPosition);
        return getMaterialViewType(materialEntity.getCategoryId());
    }

    @Override
    public EmptyViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        View emptyView = LayoutInflater.from(context).inflate(R.layout.meitu_material_center__list_item_empty, parent, false);
        return new EmptyViewHolder(emptyView);
    }

    @Override
    public MaterialViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
        MaterialViewHolder materialViewHolder;
        // Type 1 (frame and puzzle categories) inflates the normal entity layout; every other type
        // inflates the grid item layout.
        switch (viewType) {
            case 1:
                materialViewHolder = new MaterialViewHolder(LayoutInflater.from(context).inflate(R.layout.meitu_material_center__material_manage_entity_normal, parent, false));
                break;
            default:
                materialViewHolder = new MaterialViewHolder(LayoutInflater.from(context).inflate(R.layout.meitu_material_center__material_manage_gridviewitem, parent, false));
                break;
        }
        return materialViewHolder;
    }

    /**
     * Group rows carry no data, so there is nothing to bind.
     */
    @Override
    public void bindGroupViewHolder(EmptyViewHolder holder, int groupPosition, boolean isExpand) {
    }

    @Override
    public void bindChildViewHolder(MaterialViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        MaterialEntity materialEntity = subCategories.get(groupPosition).getMaterials().get(childPosition);
        //修改素材项高度
        if (getChildViewType(groupPosition, childPosition) == 1) {
            setItemHeight(holder, materialEntity.getCategoryId());
        }
        if (materialEntity.getCategoryId() == Category.STICKER.getCategoryId() ||
                materialEntity.getCategoryId() == Category.MAGIC_PEN.getCategoryId()) {
            holder.thumbnailView.setBackgroundColor(stickerBackgroundColor);
        } else if (materialEntity.getCategoryId() == Category.CAMERA_STICKER.getCategoryId()) {
            holder.thumbnailView.setBackgroundColor(cameraStickerBackgroundColor);
        } else {
            holder.thumbnailView.setBackgroundColor(defaultBackgroundColor);
        }


        //设置是否选中的图标
        holder.material = materialEntity;
        // While enabled, each row shows its selection state; otherwise both the checkbox and the
        // indicator are hidden.
        if (enabled) {
            //如果有指示标记则设置标记
            if (holder.chosenIndicator != null && chosenIndicatorEnabled) {
                holder.checkBox.setVisibility(View.INVISIBLE);
                if (selectedMaterials.contains(materialEntity)) {
                    holder.chosenIndicator.setVisibility(View.VISIBLE);
                } else {
                    holder.chosenIndicator.setVisibility(View.INVISIBLE);
                }
            } else {
                // Visibility is set only when it differs from the current value.
                if (holder.checkBox.getVisibility() != View.VISIBLE) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                }
                if (selectedMaterials.contains(materialEntity)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            }
        } else {
            if (holder.checkBox.getVisibility() == View.VISIBLE) {
                holder.checkBox.setVisibility(View.INVISIBLE);
            }
            if (holder.chosenIndicator != null) {
                holder.chosenIndicator.setVisibility(View.INVISIBLE);
            }
        }
        //将复选框和选中标记注册到checkBoxes和indicatorViews集合中
        registerIndicatorViews(holder.checkBox, holder.chosenIndicator);
        //是否为最后一个item或位于末尾4个之内
        if (isLastChild ||
                childPosition >= subCategories.get(groupPosition).getMaterials().size() - 4) {
            holder.nearEnd = true;
        } else {
            holder.nearEnd = false;
        }

        // Thumbnail loading is handed to mHelper with the path and the target view.
        mHelper.onImageReady(materialEntity.getThumbnailPath(), holder.thumbnailView);
    }

    /*
    * 设置素材项高度
    */
    private void setItemHeight(MaterialViewHolder holder, long categoryId) {
        int targetHeight = itemHeight;
        View thumbnailParentView = holder.itemView;
        ViewGroup.LayoutParams parent = thumbnailParentView.getLayoutParams();
        parent.height = targetHeight;
    }


    /**
     * material is set at bind time and read by the click listener. chosenIndicator is null when
     * the inflated layout has no view with that id.
     */
    public class MaterialViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnailView;
        CheckBox checkBox;
        ImageView chosenIndicator;
        public boolean nearEnd;
        private MaterialEntity material;

        public MaterialViewHolder(View itemView) {
            super(itemView);
            // itemClickListener is a field initializer, so it already exists before any holder is
            // created.
            itemView.setOnClickListener(itemClickListener);
            thumbnailView = (ImageView) itemView.findViewById(R.id.img_material_manage_gridItem_pic);
            checkBox = (CheckBox) itemView.findViewById(R.id.img_material_manage_gridItem_choose);
            chosenIndicator = (ImageView) itemView.findViewById(R.id.img_material_manage_gridItem_chosen_indicator);
        }
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getGroupCount() {
        // A null list means no groups.
        return subCategories == null ? 0 : subCategories.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        // Needs subCategories to be non-null when groupPosition is valid.
        List<MaterialEntity> childList = subCategories.get(groupPosition).getMaterials();
        return childList == null ? 0 : childList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, so they change when items move.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    private int getMaterialViewType(long categoryId) {
        // Frame and puzzle categories map to view type 1. The poster check accepts any id between
        // poster 1 and poster 9 inclusive.
        if (categoryId == Category.FRAME_POSTER.getCategoryId() ||
                categoryId == Category.FRAME_COLOR.getCategoryId() ||
                categoryId == Category.FRAME_SIMPLE.getCategoryId() ||
                categoryId == Category.NEW_PUZZLE_FREE_BACKGROUND.getCategoryId() ||
                categoryId == Category.NEW_PUZZLE_JOINT.getCategoryId() ||
                (categoryId >= Category.NEW_PUZZLE_POSTER_1.getCategoryId() &&
                        categoryId <= Category.NEW_PUZZLE_POSTER_9.getCategoryId())) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getSelectedCount() {
        return selectedMaterials.size();
    }

    @Override
    public List<MaterialEntity> getSelectedMaterials() {
        // Returns the internal list itself, so changes made by the caller also change the
        // selection.
        return selectedMaterials;
    }

    /*
    * item点击效果
    */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view is the row root, because the listener is attached to itemView.
            Debug.e(TAG, "MaterialManageAdapter ### onClick ### v = [" + v + "]");
            if (recyclerView != null) {
                MaterialViewHolder viewHolder = (MaterialViewHolder) recyclerView.getChildViewHolder(v);
                // Clicks change nothing while enabled is false.
                if (viewHolder != null && enabled) {

                    // 素材是否被选中
                    boolean wasSelect;
                    // The toggle uses List.contains and remove, that is equals, whereas
                    // deleteSelectedMaterials matches by material id.
                    if (selectedMaterials.contains(viewHolder.material)) {
                        selectedMaterials.remove(viewHolder.material);
                        wasSelect = false;
                    } else {
                        selectedMaterials.add(viewHolder.material);
                        wasSelect = true;
                    }

                    if (wasSelect) {
                        viewHolder.checkBox.setChecked(true);
                        if (viewHolder.chosenIndicator != null && chosenIndicatorEnabled) {
                            viewHolder.chosenIndicator.setVisibility(View.VISIBLE);
                        }
                    } else {
                        viewHolder.checkBox.setChecked(false);
                        if (viewHolder.chosenIndicator != null && chosenIndicatorEnabled) {
                            viewHolder.chosenIndicator.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Reports the cached total along with the new selected count.
                    if (mHelper != null) {
                        int selectedCount = selectedMaterials.size();
                        mHelper.onRangeChanged(getTotalMaterialCount(), selectedCount);
                    }
                }
            }
        }
    };

    @Override
    public void selectAll(boolean selectOrNot) {

        // The selection is rebuilt from scratch. With true, it gets every material of every
        // sub-category, so each sub-category's material list must be non-null.
        selectedMaterials.clear();
        if (selectOrNot) {
            if (subCategories != null) {
                //将相关素材添加到选中素材列表中
                for (SubCategoryEntity subCategory : subCategories) {
                    List<MaterialEntity> materials = subCategory.getMaterials();
                    for (MaterialEntity material : materials) {
                        selectedMaterials.add(material);
                    }
                }

            }
        }


        // Only views registered during binding are updated here; rows bound later read their state
        // from selectedMaterials.
        Set<Map.Entry<Integer, CheckBox>> checkBoxEntries = checkBoxes.entrySet();
        for (Map.Entry<Integer, CheckBox> entry : checkBoxEntries) {
            if (selectOrNot) {
                entry.getValue().setChecked(true);
            } else {
                entry.getValue().setChecked(false);
            }
        }
        // Indicators are touched only for camera sticker pages.
        if (chosenIndicatorEnabled) {
            Set<Map.Entry<Integer, View>> indicatorViewEntries = indicatorViews.entrySet();
            for (Map.Entry<Integer, View> entry : indicatorViewEntries) {
                if (selectOrNot) {
                    entry.getValue().setVisibility(View.VISIBLE);
                } else {
                    entry.getValue().setVisibility(View.INVISIBLE);
                }
            }
        }

        if (enabled) {
            if (mHelper != null) {
                int selectedCount = selectedMaterials.size();
                mHelper.onRangeChanged(getTotalMaterialCount(), selectedCount);
            }
        }
    }

    /*
    * 方法负责在缓存中添加一个素材实体，如果该实体存在则不重复添加
    */
    @Override
    public boolean addMaterial(MaterialEntity materialEntity) {
        boolean addSuccess = false;

        if (materialEntity == null) {
            return false;
        }

        if (subCategories == null) {
            subCategories = new ArrayList<>();
        }

        // 只接受当前分类下的素材
        if (materialEntity instanceof MaterialEntity) {
            final long categoryId = materialEntity.getCategoryId();
            if (this.categoryId == Category.NON_EXIST.getCategoryId()) {
                return false;
            } else if (this.categoryId == categoryId) {
                // An empty list gets one new sub-category first; notifyDataSetChanged also makes
                // the observer recompute the count.
                if (subCategories.size() < 1) {
                    subCategories.add(new SubCategoryEntity());
                    notifyDataSetChanged();
                }
                // With exactly one sub-category, the material goes to the front whatever its
                // sub-category id is, and scheduleUpdate is given 1.
                if (subCategories.size() == 1) {
                    SubCategoryEntity subCategoryEntity = subCategories.get(0);
                    if (!subCategoryEntity.getMaterials().contains(materialEntity)) {
                        subCategoryEntity.getMaterials().add(0, materialEntity);
                        scheduleUpdate(1);
                    }
                    addSuccess = true;
                } else {
                    // With several sub-categories, the material is appended to the first one whose
                    // id matches, and scheduleUpdate is given the current item count.
                    for (SubCategoryEntity entity : subCategories) {
                        if (entity.getSubCategoryId() == materialEntity.getSubCategoryId()) {
                            if (!entity.getMaterials().contains(materialEntity)) {
                                List<MaterialEntity> materialList = entity.getMaterials();
                                materialList.add(materialEntity);
                                scheduleUpdate(getItemCount());
                            }
                            addSuccess = true;
                            break;
                        }
                    }
                }

            }
        }
        return addSuccess;
    }
}
