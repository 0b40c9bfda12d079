/*
 * Shows filter materials as an expandable list and tracks which materials the user has picked for
 * deletion. Each sub-category is a group header with a select-all check box, and its materials are
 * laid out three to a row. Two lists hold the selection and are shared by the click listeners, the
 * binders and the bulk operations: the picked material entities, and the string ids of
 * sub-categories whose materials are all picked. After a change, notifyDataSetChanged rebinds the
 * rows, and the registered observer recounts totalMaterialCount. The inherited mHelper is then
 * given the new total and selected counts, and clicks do nothing unless the inherited enabled flag
 * is set.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.modularmaterialcenter.R;

import java.util.ArrayList;
import java.util.List;

public class FilterMaterialManageAdapter extends MaterialManageAdapterBase {
    private static final String TAG = FilterMaterialManageAdapter.class.getSimpleName();

    private Context context;

    /** 用于控制编辑素材条目中文本控件背景颜色的透明度，0 对应透明，255 对应不透明 */
    private int textBackgroundBase = 0xB2000000;

    /**
     * Keeps only the low 24 RGB bits of a category colour, so the category's own alpha is dropped
     * and the alpha byte of textBackgroundBase is used instead; for example, 0x12345678 becomes
     * 0xB2345678.
     */
    private int textBackgroundMask = 0xFFFFFF;

    /**
     * Holds an x and y radius for each corner, in the top-left, top-right, bottom-right,
     * bottom-left order that GradientDrawable.setCornerRadii expects; the constructor rounds only
     * the two bottom corners.
     */
    private final float[] cornerRadii = new float[8];

    /**
     * The number of materials summed over all sub-categories, recomputed by dataObserver;
     * getMaterialCount returns it, and it is passed to mHelper as the total.
     */
    private int totalMaterialCount;

    /**
     * setSubCategories stores the caller's list by reference, so additions, deletions and clearAll
     * change that list in place.
     */
    private List<SubCategoryEntity> subCategories = new ArrayList<>();

    /**
     * Membership is tested with List.contains and remove, which rely on MaterialEntity.equals.
     */
    private final List<MaterialEntity> selectedMaterials = new ArrayList<>();

    /**
     * Ids of groups whose header box should show checked; the click listeners, selectAll and
     * updateCategorySelection keep it in step with selectedMaterials.
     */
    private List<String> selectedSubCategoryIds = new ArrayList<String>();

    /** 在每次 adapter 数据更新后对 totalMaterialCount 进行更新 */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

            // Runs on every notifyDataSetChanged, so the total follows the changes made by the
            // methods here that notify.
            final int size = subCategories.size();
            totalMaterialCount = 0;
            for (int i = 0; i < size; ++i) {
                totalMaterialCount += subCategories.get(i).getMaterials().size();
            }
        }
    };

    /**
     * Toggles a whole group from its header check box. The id list decides the new state, every
     * material of the group is then added to or removed from selectedMaterials, and all rows are
     * rebound so each cell's box matches.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // CategoryHolder put itself in the check box's tag, and its category field is
            // refreshed on every bind.
            CategoryHolder holder = (CategoryHolder) v.getTag();
            SubCategoryEntity category = holder.category;
            if (category != null && enabled) {
                boolean allSelected;
                String categoryIdStr = String.valueOf(category.getSubCategoryId());

                if (selectedSubCategoryIds.contains(categoryIdStr)) {
                    selectedSubCategoryIds.remove(String.valueOf(category.getSubCategoryId()));
                    allSelected = false;
                } else {
                    selectedSubCategoryIds.add(String.valueOf(category.getSubCategoryId()));
                    allSelected = true;
                }
                // Forces the box to the state chosen from the id list.
                holder.selectCheckBox.setChecked(allSelected);
                setMaterialsSelected(category, allSelected);
                notifyDataSetChanged();

                // For example, selecting a group of 4 while 2 of 10 materials are already picked
                // in other groups reports (10, 6).
                if (mHelper != null) {
                    int selectedCount = selectedMaterials.size();
                    int totalCount = totalMaterialCount;
                    mHelper.onRangeChanged(totalCount, selectedCount);
                }
            }
        }
    };

    /**
     * Toggles one material from its cell and then updates the header state of that cell's group.
     */
    private View.OnClickListener materialClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.v(TAG, "MaterialManageAdapter ### onClick ### v = [" + v + "]");
            // The tag stays null until bindMaterialItem has run for this cell, so clicks on a
            // never-bound cell are ignored.
            MaterialItemHolder holder = (MaterialItemHolder) v.getTag();
            if (holder != null && enabled) {
                boolean nowSelected;
                if (selectedMaterials.contains(holder.material)) {
                    selectedMaterials.remove(holder.material);
                    nowSelected = false;
                } else {
                    selectedMaterials.add(holder.material);
                    nowSelected = true;
                }

                if (nowSelected) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }

                // 更新子项被选中的数量显示
                if (mHelper != null) {
                    int selectedCount = selectedMaterials.size();
                    int totalCount = totalMaterialCount;
                    mHelper.onRangeChanged(totalCount, selectedCount);
                }

                // 检查所属分类的所有子项是否都已选中
                if (nowSelected) {
                    // Selecting a material may complete its group, so the header id is added if
                    // every material is now picked.
                    updateCategorySelection(holder.category);
                } else {
                    // Once any material is deselected, the group can no longer be fully selected,
                    // so its id is dropped and the rows are rebound to uncheck the header.
                    selectedSubCategoryIds.remove(String.valueOf(holder.category.getSubCategoryId()));
                    notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public int getSelectedCount() {
        return selectedMaterials != null ? selectedMaterials.size() : 0;
    }

    @Override
    public int getMaterialCount() {
        return totalMaterialCount;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // An IndexOutOfBoundsException raised while laying out children is printed instead of
        // propagating out of layout.
        return new LinearLayoutManager(context) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void setSubCategories(List subCategories) {
        // A null list is ignored and the current groups stay; otherwise the given list replaces
        // them, and the observer recounts the total.
        if (subCategories != null) {
            this.subCategories = subCategories;
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean addMaterial(MaterialEntity material) {
        if (material == null)
            return false;

        if (subCategories != null) {
            for (SubCategoryEntity subCategory : subCategories) {
                if (subCategory.getSubCategoryId() == material.getSubCategoryId()) {
                    // A material already in the group, judged by equals, is not added twice, and
                    // the list is refreshed only when something was actually added.
                    if (!subCategory.getMaterials().contains(material)) {
                        subCategory.getMaterials().add(material);

                        // 刷新列表
                        notifyDataSetChanged();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void deleteSelectedMaterials() {
        final int selectedSize = selectedMaterials.size();
        for (int i = 0; i < selectedSize; ++i) {
            final int size = subCategories.size();
            MaterialEntity selected = selectedMaterials.get(i);
            boolean found = false;
            // Setting found ends both inner loops, so each selected material is removed at most
            // once and the loops stop before indexing into a list that has just been shortened.
            for (int j = 0; !found && j < size; ++j) {
                SubCategoryEntity subCategory = subCategories.get(j);
                if (selected.getCategoryId() == subCategory.getCategoryId()) {
                    List<MaterialEntity> materials = subCategory.getMaterials();
                    if (materials != null) {
                        int materialSize = materials.size();
                        for (int k = 0; !found && k < materialSize; ++k) {
                            MaterialEntity entity = materials.get(k);
                            if (selected.getMaterialId() == entity.getMaterialId()) {
                                materials.remove(entity);
                                if (materials.size() <= 0) {
                                    subCategories.remove(subCategory);
                                }
                                found = true;
                            }
                        }
                    }
                }
            }
        }
        selectedMaterials.clear();
        selectedSubCategoryIds.clear();
        notifyDataSetChanged();
    }

    @Override
    public void clearAll() {
        if (subCategories != null) {
            subCategories.clear();
        }

        if (selectedSubCategoryIds != null) {
            selectedSubCategoryIds.clear();
        }

        if (selectedMaterials != null) {
            selectedMaterials.clear();
        }
    }

    @Override
    public void selectAll(boolean enabled) {
        selectedSubCategoryIds.clear();
        selectedMaterials.clear();
        if (enabled) {
            final int size = subCategories.size();
            for (int i = 0; i < size; ++i) {
                SubCategoryEntity entity = subCategories.get(i);
                selectedSubCategoryIds.add(String.valueOf(entity.getSubCategoryId()));
                setMaterialsSelected(entity, true);
            }
        }

        // Notifying first lets the observer recount totalMaterialCount before it is reported.
        notifyDataSetChanged();

        if (this.enabled && mHelper != null) {
            int selectedCount = selectedMaterials.size();
            mHelper.onRangeChanged(totalMaterialCount, selectedCount);
        }
    }

    @Override
    public List<MaterialEntity> getSelectedMaterials() {
        // Returns the live list itself, so callers see later changes and can alter the selection.
        return selectedMaterials;
    }

    /**
     * Makes the group's id membership match whether all of its materials are selected, and rebinds
     * only when the membership changes. For example, a group of 3 with 2 selected stops at the
     * first unselected material and removes the id. A group with no materials counts as fully
     * selected.
     */
    private void updateCategorySelection(SubCategoryEntity category) {
        List<MaterialEntity> materials = category.getMaterials();
        final int size = materials.size();
        MaterialEntity temp;
        String categoryIdStr = String.valueOf(category.getSubCategoryId());
        for (int i = 0; i < size; ++i) {
            temp = materials.get(i);
            if (!selectedMaterials.contains(temp)) {
                if (selectedSubCategoryIds.contains(categoryIdStr)) {
                    selectedSubCategoryIds.remove(categoryIdStr);
                    notifyDataSetChanged();
                }
                return;
            }
        }

        if (!selectedSubCategoryIds.contains(categoryIdStr)) {
            selectedSubCategoryIds.add(categoryIdStr);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return subCategories == null ? 0 : subCategories.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        List materials = subCategories.get(groupPosition).getMaterials();
        int count = materials == null ? 0 : materials.size();
        // Rows needed at three cells per row, which is the ceiling of count / 3: 7 materials give
        // 2 full rows plus 1 partial row, so 3 rows, and 0 materials give 0 rows.
        int result = count / 3;
        int remain = count % 3;
        if (remain > 0) {
            ++result;
        }
        return result;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    @Override
    public void bindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, boolean isExpanded) {
        bindCategoryViewHolder((CategoryHolder) holder, groupPosition, isExpanded);
    }

    @Override
    public RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
        return createMaterialRowHolder(parent, viewType);
    }

    @Override
    public void bindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        bindMaterialRow((MaterialRowHolder) holder, groupPosition, childPosition, isLastChild);
    }

    public long getHeaderId(int position) {
        return 0;
    }

    /**
     * Does not touch selectedSubCategoryIds and does not notify; the callers do both. Materials of
     * other groups are left as they are.
     */
    private void setMaterialsSelected(SubCategoryEntity category, boolean selected) {
        List<MaterialEntity> materials = category.getMaterials();
        final int size = materials.size();
        for (int i = 0; i < size; ++i) {
            MaterialEntity entity = materials.get(i);
            if (selected) {
                if (!selectedMaterials.contains(entity)) {
                    selectedMaterials.add(entity);
                }
            } else {
                selectedMaterials.remove(entity);
            }
        }
    }

    public FilterMaterialManageAdapter(Context context) {
        this.context = context;
        // Size of the corner radius in pixels, applied below to indices 4 to 7, which are the
        // bottom-right and bottom-left corners; the top corners stay square.
        float radius = this.context.getResources().getDimensionPixelSize(R.dimen.meitu_material_center__material_manage_item_material_name_bg_corner);
        cornerRadii[0] = 0;
        cornerRadii[1] = 0;
        cornerRadii[2] = 0;
        cornerRadii[3] = 0;
        cornerRadii[4] = radius;
        cornerRadii[5] = radius;
        cornerRadii[6] = radius;
        cornerRadii[7] = radius;

        // Registered at construction, so totalMaterialCount follows every notifyDataSetChanged
        // from the first setSubCategories on.
        registerAdapterDataObserver(dataObserver);
    }

    public CategoryHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(context).inflate(
                R.layout.meitu_material_center__list_item_3_material_top_edit, parent, false));
    }

    public MaterialRowHolder createMaterialRowHolder(ViewGroup parent, int viewType) {
        return new MaterialRowHolder(LayoutInflater.from(context).inflate(
                R.layout.meitu_material_center__material_manage_item_3_entity_edit, parent, false));
    }

    public void bindCategoryViewHolder(CategoryHolder holder, int position, boolean isExpanded) {
        SubCategoryEntity category = subCategories.get(position);
        holder.category = category;
        // Inserts the group's material count into the localized format string.
        final String totalNumText = String.format(context.getString(
            R.string.meitu_material_center__category_totalHasNum),
            category.getMaterials().size());
        holder.totalNumView.setText(totalNumText);

        holder.titleView.setText(category.getName());
        // The header's check state comes only from the id list, not from counting the selected
        // materials.
        if (selectedSubCategoryIds.contains(String.valueOf(category.getSubCategoryId()))) {
            holder.selectCheckBox.setChecked(true);
        } else {
            holder.selectCheckBox.setChecked(false);
        }

        holder.selectCheckBox.setTag(holder);
    }

    /**
     * Binds row childPosition of a group to materials 3*childPosition through 3*childPosition+2.
     * For example, with 7 materials, row 2 binds material 6 into the first cell and makes the
     * other two cells INVISIBLE, so they keep their space in the row.
     */
    public void bindMaterialRow(MaterialRowHolder holder, int groupPosition, int childPosition, boolean isLastRow) {
        SubCategoryEntity category = subCategories.get(groupPosition);
        List<MaterialEntity> materials = category.getMaterials();
        final int size = materials.size(); // 某组素材的数量

        final int number = 3;
        final int n = number * childPosition;   // 该行第一个素材的索引序号
        MaterialEntity material;
        for (int i = 0; i < number; ++i) {  // 遍历每个表项绑定数据
            if (i + n < size) { // 该表项对应的数据有素材数据
                material = materials.get(i + n);
                bindMaterialItem(holder.itemHolders[i], category, material);
            } else {    // 不足 number 个，将多余的表项视图隐藏
                holder.itemHolders[i].itemView.setVisibility(View.INVISIBLE);
            }
        }

        // 设置分类条目的背景
        if (isLastRow) {
            holder.gridLayout.setBackgroundDrawable(this.context.getResources().getDrawable(
                R.drawable.meitu_material_center__edit_item_category_bottom_bg));
        } else {
            holder.gridLayout.setBackgroundDrawable(this.context.getResources().getDrawable(
                R.drawable.meitu_material_center__edit_item_category_center_bg));
        }

        // 用于给列表底部添加一些空余位置
        if (isLastRow) {
            holder.paddingBottomView.setVisibility(View.VISIBLE);
        } else {
            holder.paddingBottomView.setVisibility(View.GONE);
        }
    }

    private void bindMaterialItem(MaterialItemHolder holder, SubCategoryEntity category, MaterialEntity material) {
        holder.category = category;
        holder.material = material;
        // The cell is made visible again because bindMaterialRow may have hidden this recycled
        // cell for an earlier, shorter row.
        holder.itemView.setVisibility(View.VISIBLE);
        holder.itemView.setTag(holder); // 为每个子项绑定其 ViewHolder，用于在点击时能通过该 Tag 访问该子项的信息

        holder.nameView.setText(material.getMaterialName());

        // 若可选中则设置选中提示
        if (enabled) {
            if (holder.checkBox.getVisibility() != View.VISIBLE) {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            if (selectedMaterials.contains(material)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            if (holder.checkBox.getVisibility() == View.VISIBLE) {
                holder.checkBox.setVisibility(View.INVISIBLE);  // 不能选中，隐藏选中框
            }
        }

        final Drawable background = holder.nameView.getBackground();
        if (background != null && background instanceof GradientDrawable) {
            final GradientDrawable drawable = (GradientDrawable) background;
            // For example, category colour 0xFF3366CC keeps 0x3366CC and takes alpha 0xB2, giving
            // 0xB23366CC.
            final int color = textBackgroundBase | (textBackgroundMask & category.getTextBackgroundColor());
            drawable.setColor(color);
            drawable.setCornerRadii(cornerRadii);
        }

        final String thumbnailPath = material.getThumbnailPath();
        // With a null path the helper is not called, so the ImageView keeps whatever drawable it
        // already had.
        if (thumbnailPath != null) {
            mHelper.onImageReady(thumbnailPath, holder.thumbnailView);
        }
    }

    /**
     * Header row holder; categoryClickListener reads its category field through the check box tag.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public TextView totalNumView;

        public CheckBox selectCheckBox;

        public SubCategoryEntity category;

        public CategoryHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvw_title);
            totalNumView = (TextView) itemView.findViewById(R.id.tv_total_num);
            selectCheckBox = (CheckBox) itemView.findViewById(R.id.cb_material_manage_gridItem_category_choose);
            selectCheckBox.setTag(this);
            selectCheckBox.setOnClickListener(categoryClickListener);
        }
    }

    /**
     * Plain holder for one of the three cells in a row, not a RecyclerView.ViewHolder;
     * bindMaterialItem sets its material and category, and materialClickListener reads them.
     */
    class MaterialItemHolder {
        View itemView;

        TextView nameView;

        ImageView thumbnailView;

        CheckBox checkBox;

        MaterialEntity material;

        SubCategoryEntity category;

    }

    public class MaterialRowHolder extends RecyclerView.ViewHolder {

        public ViewGroup gridLayout;

        /**
         * Filled in index order 0 to 2, matching the cell order that bindMaterialRow uses.
         */
        public MaterialItemHolder[] itemHolders = new MaterialItemHolder[3];

        public View paddingBottomView;

        public MaterialRowHolder(View itemView) {
            super(itemView);
            gridLayout = (ViewGroup) itemView.findViewById(R.id.grid_view);
            paddingBottomView = itemView.findViewById(R.id.material_manage_item_padding_bottom_v);

            itemHolders[0] = createItemHolder(itemView.findViewById(R.id.sub_item_1));
            itemHolders[1] = createItemHolder(itemView.findViewById(R.id.sub_item_2));
            itemHolders[2] = createItemHolder(itemView.findViewById(R.id.sub_item_3));
        }

        /**
         * Puts the shared material click listener on the whole cell view and center-crops the
         * thumbnail.
         */
        private MaterialItemHolder createItemHolder(View itemView) {
            new MaterialItemHolder();
            MaterialItemHolder result;
            result = new MaterialItemHolder();
            result.itemView = itemView;
            itemView.setOnClickListener(materialClickListener);
            result.thumbnailView = (ImageView) itemView.findViewById(R.id.img_material_manage_gridItem_pic);
            result.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            result.checkBox = (CheckBox) itemView.findViewById(R.id.img_material_manage_gridItem_choose);
            result.nameView = (TextView) itemView.findViewById(R.id.tv_material_manage_gridItem_material_name);
            return result;
        }
    }
}
