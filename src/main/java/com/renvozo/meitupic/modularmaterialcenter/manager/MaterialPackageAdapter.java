/*
 * Shows a vertical list of material packages as the child rows of an expandable adapter whose
 * group row uses an empty layout. The caller supplies the SubCategoryEntity list with setEntities
 * and an OnPackageActionListener with setListener. Binding reads the list by child position and
 * asks the listener to load each preview image. It then fills in the name and a count line that
 * ends with an expiry date or a no-limit note. Row taps and delete-button taps go to one throttled
 * click listener, which finds the row's holder through the view tag and reports which of the two
 * was tapped.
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

import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.modularmaterialcenter.R;
import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.HeaderFooterExpandableAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MaterialPackageAdapter extends HeaderFooterExpandableAdapter {

    private List<SubCategoryEntity> entities;

    private Context context;

    private OnPackageActionListener listener;

    /**
     * Each row and its delete button share this listener, and both carry the owning
     * PackageViewHolder as their tag, so one instance serves every row. Taps that ClickThrottle
     * reports as repeated are dropped before the tag is read.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (ClickThrottle.isRepeatedClick()) {
                return;
            }

            PackageViewHolder trigger = (PackageViewHolder) v.getTag();
            if (trigger != null && listener != null) {
                // isItemClick is false only when the tapped view is the delete button; a tap
                // anywhere else on the row reports true.
                listener.onPackageClick(trigger.entity, v.getId() != R.id.delete_material_package);
            }
        }
    };

    public MaterialPackageAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override public RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
        return newPackageViewHolder(parent, viewType);
    }

    public PackageViewHolder newPackageViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.meitu_material_center__material_manager_member_item_layout, parent, false);
        return new PackageViewHolder(itemView);
    }

    @Override public RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        return newEmptyViewHolder(parent, viewType);
    }

    public EmptyViewHolder newEmptyViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.meitu_material_center__list_item_empty, parent, false);
        return new EmptyViewHolder(itemView);
    }

    @Override public void bindChildViewHolder(RecyclerView.ViewHolder holder, int groupPositionStart, int childPositionStart, boolean isSingleItem) {
        bindChildViewHolder((PackageViewHolder) holder, groupPositionStart, childPositionStart, isSingleItem);
    }

    public void bindChildViewHolder(PackageViewHolder holder, int groupPositionStart, int childPositionStart, boolean isSingleItem) {
        // The child position indexes the entity list directly, because getGroupChildCount gives
        // the group the whole list. A null entry binds nothing and leaves the holder as it was.
        SubCategoryEntity entity = entities.get(childPositionStart);
        if (entity != null) {
            // Stored on the holder so the shared click listener can pass this entity to
            // onPackageClick.
            holder.entity = entity;
            if (listener != null) {
                listener.loadPreview(entity.getPreviewUrl(), holder.frameView);
            }
            holder.nameView.setText(entity.getName());
            // The end time is multiplied by 1000 to give milliseconds for Date. An end time of 0
            // stays 0 and selects the no-limit text below.
            long endTime = entity.getEndTime() * 1000L;
            String timeLimit;
            if (endTime != 0) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
                Date expiredDate = new Date(endTime);

                String formatTime = format.format(expiredDate);
                // The four leading spaces separate the expiry note from the count text it is
                // appended to.
                timeLimit = "    "
                        + context.getString(R.string.meitu_material_center__material_use_end_time)
                        + context.getString(R.string.meitu_material_center__material_use_to) + formatTime;
            } else {
                timeLimit = "    "
                        + context.getString(R.string.meitu_material_center__material_use_end_time)
                        + context.getString(R.string.meitu_material_center__material_use_no_limit);
            }
            // Example: a count of 12 gives "12 " and the category's name string. Four spaces
            // follow, then either the end-time label, the "to" label and a yyyy.MM.dd date, or the
            // end-time label and the no-limit label.
            Category categoryType = Category.getCategory(entity.getCategoryId());
            holder.countView.setText(entity.getCount() + " " + context.getString(categoryType.getCategoryNameResId())
                    + timeLimit);
        }
    }

    @Override public void bindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPositionStart, boolean isSingleItem) {
        bindGroupViewHolder((EmptyViewHolder) holder, groupPositionStart, isSingleItem);
    }

    /**
     * The group row is an empty layout, so there is nothing to bind.
     */
    public void bindGroupViewHolder(EmptyViewHolder holder, int groupPositionStart, boolean isSingleItem) {

    }

    @Override public int getGroupChildCount(int groupPosition) {
        // A null list, as before setEntities is called, counts as no children.
        return entities == null ? 0 : entities.size();
    }

    @Override public int getRealItemCount() {
        return 1;
    }

    @Override public long getHeaderItemId(int position) {
        return position;
    }

    @Override public long getChildItemId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Group IDs start after the header IDs. With two headers, group 0 gets ID 2 and does not clash
     * with header IDs 0 and 1.
     */
    @Override public long getGroupId(int groupPosition) {
        return getHeaderCount() + groupPosition;
    }

    /**
     * Supplies a vertical, non-reversed linear layout for the RecyclerView that shows this
     * adapter.
     */
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    public void setListener(OnPackageActionListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given reference rather than a copy. The list is read at bind time, so later
     * changes show once the adapter is notified.
     */
    public void setEntities(List<SubCategoryEntity> entities) {
        this.entities = entities;
    }

    public List<SubCategoryEntity> getEntities() {
        return entities;
    }

    /**
     * Implemented by the host, which receives package taps and loads preview images into the row's
     * ImageView, so the adapter holds no image loader of its own.
     */
    @SuppressWarnings("WeakerAccess") public interface OnPackageActionListener {
        void onPackageClick(SubCategoryEntity entity, boolean isItemClick);

        void loadPreview(String url, ImageView view);
    }

    @SuppressWarnings("WeakerAccess") public class PackageViewHolder extends RecyclerView.ViewHolder {

        private ImageView frameView;

        private TextView nameView;

        private TextView countView;

        private ImageView deleteView;

        private SubCategoryEntity entity;

        public PackageViewHolder(View itemView) {
            super(itemView);
            frameView = (ImageView) itemView.findViewById(R.id.material_package_frame);
            nameView = (TextView) itemView.findViewById(R.id.material_package_name);
            countView = (TextView) itemView.findViewById(R.id.category_count);
            deleteView = (ImageView) itemView.findViewById(R.id.delete_material_package);
            // Both the delete button and the whole row carry this holder as their tag, which is
            // how the shared click listener reaches the bound entity.
            deleteView.setTag(this);
            deleteView.setOnClickListener(clickListener);
            itemView.setTag(this);
            itemView.setOnClickListener(clickListener);
        }
    }

    /**
     * Holder for the empty group row; it keeps no views.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        private EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
