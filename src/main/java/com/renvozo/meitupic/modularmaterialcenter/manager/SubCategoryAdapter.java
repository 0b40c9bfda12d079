/*
 * Shows subcategories in a list that begins with an optional header row (view type 1), followed by
 * one row per entry of subCategories (type 2). The header is present only while extraSubCategories
 * is non-empty, so every adapter position is shifted by getHeaderCount before it indexes
 * subCategories. Rows are reordered through onItemMoved and removed through their delete view.
 * SwipeActionCallback drives these through the ItemMoveListener and SwipeHolder interfaces. The
 * listener hears about header taps, row taps, and the moment the last row is deleted.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.modularmaterialcenter.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 贴纸素材包管理列表：首行是单个贴纸入口（类型 1），其后每个素材包一行（类型 2），可拖动排序，左滑露出删除。
 */
public class SubCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SwipeActionCallback.ItemMoveListener {

    public interface SubCategoryAdapterListener {
        /** 打开单个贴纸管理 */
        void onRemoveRequested();

        /**
         * Called with the bound entity when a row's content is tapped while the row is not
         * scrolled open.
         */
        void onSubCategorySelected(SubCategoryEntity entity);

        /** 素材包列表有变化，由宿主决定显示还是关闭 */
        void onReset();
    }

    private final Context context;
    private final SubCategoryAdapterListener listener;
    private final long typeId;
    /**
     * Kept by reference, not copied, so removeSubCategory, addSubCategory and onItemMoved also
     * change the caller's list.
     */
    private List<SubCategoryEntity> subCategories = new ArrayList<>();
    /**
     * Used only to decide whether the header exists and to sum its material count.
     */
    private List<SubCategoryEntity> extraSubCategories = new ArrayList<>();

    public SubCategoryAdapter(Context context, List<SubCategoryEntity> subCategories, SubCategoryAdapterListener listener, long typeId) {
        this.context = context;
        this.listener = listener;
        this.typeId = typeId;
        // A null argument leaves the empty list in place.
        if (subCategories != null) {
            this.subCategories = subCategories;
        }
    }

    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(context);
    }

    public void setSubCategories(List<SubCategoryEntity> extraSubCategories, List<SubCategoryEntity> subCategories) {
        // Nulls become fresh empty lists, so later size, isEmpty and iteration calls need no null
        // checks.
        this.extraSubCategories = extraSubCategories != null ? extraSubCategories : new ArrayList<SubCategoryEntity>();
        this.subCategories = subCategories != null ? subCategories : new ArrayList<SubCategoryEntity>();
        notifyDataSetChanged();
    }

    public void removeSubCategory(SubCategoryEntity entity) {
        // indexOf depends on SubCategoryEntity equality. The list index is shifted by the header:
        // with a header, index 2 is adapter position 3.
        int index = subCategories.indexOf(entity);
        if (index >= 0) {
            subCategories.remove(index);
            notifyItemRemoved(getHeaderCount() + index);
        }
    }

    public void addSubCategory(SubCategoryEntity entity) {
        // New entries go to the front, so their adapter position is the header count, 0 or 1. An
        // entry already in the list is ignored.
        if (entity != null && !subCategories.contains(entity)) {
            subCategories.add(0, entity);
            notifyItemInserted(getHeaderCount());
        }
    }

    /**
     * Returns 0 or 1. This only changes through setSubCategories, which refreshes the whole list.
     */
    private int getHeaderCount() {
        return extraSubCategories.isEmpty() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + subCategories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, position 0 is type 1 and position 1 onward is type 2. Without one, every
        // position is type 2.
        return position < getHeaderCount() ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new SingleHolder(LayoutInflater.from(context).inflate(R.layout.meitu_material_center__sub_category_single_item, parent, false));
        }
        return new SubCategoryHolder(LayoutInflater.from(context).inflate(R.layout.meitu_material_center__sub_category_manage_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class rather than on the view type.
        if (holder instanceof SubCategoryHolder) {
            SubCategoryHolder h = (SubCategoryHolder) holder;
            SubCategoryEntity entity = subCategories.get(position - getHeaderCount());
            h.entity = entity;
            // Clears any horizontal scroll and alpha that a recycled holder still carries from its
            // previous row.
            h.itemView.scrollTo(0, 0);
            h.contentView.setAlpha(1f);
            h.nameText.setText(entity.getName());
            h.countText.setText(context.getString(R.string.meitu_material_center__category_totalHasNum,
                    entity.getMaterials() == null ? 0 : entity.getMaterials().size()));
            ImageLoader.with(context).load(entity.getPreviewUrl()).into(h.previewImage);
        } else {
            // Sums material counts over every extra subcategory, counting a null material list as
            // zero.
            int count = 0;
            for (SubCategoryEntity entity : extraSubCategories) {
                count += entity.getMaterials() == null ? 0 : entity.getMaterials().size();
            }
            ((SingleHolder) holder).countText.setText(context.getString(R.string.meitu_material_center__category_totalHasNum, count));
        }
    }

    @Override
    public void onItemMoved(int oldHolderIndex, int newHolderIndex) {
        int header = getHeaderCount();
        // A move that involves the header position is dropped, so the header stays first. With a
        // header, moving position 2 to 3 swaps list indices 1 and 2.
        if (oldHolderIndex < header || newHolderIndex < header) {
            return;
        }
        Collections.swap(subCategories, oldHolderIndex - header, newHolderIndex - header);
        notifyItemMoved(oldHolderIndex, newHolderIndex);
    }

    private void delete(SubCategoryHolder holder) {
        SubCategoryEntity entity = holder.entity;
        // The row is removed only when deleteSubCategoryMaterials returns true. onReset fires only
        // when that removal empties the list.
        if (entity != null && MaterialCenterHelper.deleteSubCategoryMaterials(entity)) {
            removeSubCategory(entity);
            if (subCategories.isEmpty() && listener != null) {
                listener.onReset();
            }
        }
    }

    private class SingleHolder extends RecyclerView.ViewHolder {
        private final TextView countText;

        SingleHolder(View itemView) {
            super(itemView);
            countText = (TextView) itemView.findViewById(R.id.category_count);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRemoveRequested();
                    }
                }
            });
        }
    }

    public class SubCategoryHolder extends RecyclerView.ViewHolder implements SwipeActionCallback.SwipeHolder, View.OnClickListener {
        public final View contentView;
        private final ImageView previewImage;
        private final TextView nameText;
        private final TextView countText;
        private final View deleteView;
        private SubCategoryEntity entity;

        SubCategoryHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.manager_content);
            previewImage = (ImageView) itemView.findViewById(R.id.material_package_frame);
            nameText = (TextView) itemView.findViewById(R.id.material_package_name);
            countText = (TextView) itemView.findViewById(R.id.category_count);
            deleteView = itemView.findViewById(R.id.delete_material_package);
            contentView.setOnClickListener(this);
            deleteView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap on the delete view deletes the row. While the row is scrolled open, a content
            // tap only closes it instead of selecting.
            if (v == deleteView) {
                delete(this);
            } else if (itemView.getScrollX() > 0) {
                itemView.scrollTo(0, 0);
            } else if (listener != null && entity != null) {
                listener.onSubCategorySelected(entity);
            }
        }

        @Override
        public void onSwipeStart() {
            // The delete view stays disabled for the length of a swipe, and a disabled view
            // receives no clicks until onSwipeFinished re-enables it.
            deleteView.setEnabled(false);
        }

        @Override
        public void onSwipeFinished() {
            deleteView.setEnabled(true);
        }
    }
}
