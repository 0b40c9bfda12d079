/*
 * Lists an artist's materials in a four-column grid, one expandable group per sub-category.
 * setData keeps the sub-category list of the first category in a BannerModuleEntity. Each
 * sub-category shows as a full-width header with a title, count and tip badge, followed by at most
 * four preview cells taken from its source materials. createLayoutManager supplies the
 * GridLayoutManager whose span lookup fits this layout, and applyPadding spaces the columns. Taps
 * on a header or on any cell resolve to the group's SubCategoryEntity through the view tag and go
 * to MaterialClickListener.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.meitupic.materialcenter.core.baseentities.module.BannerModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.modularmaterialcenter.R;
import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.HeaderFooterExpandableAdapter;

import java.util.List;

public class ArtistMaterialAdapter extends HeaderFooterExpandableAdapter {
    private Context context;
    private MaterialClickListener listener;
    /**
     * Null until setData. The bind and child-count methods index it without a null check, and
     * getRealItemCount reports zero groups while it is null.
     */
    private List<SubCategoryEntity> subCategories;
    /**
     * This and the three padding fields below hold pixel values converted once from 16, 12, 10 and
     * 6 dp.
     */
    private int paddingLarge;
    private int paddingMedium;
    private int paddingSmall;
    private int paddingTiny;

    @Override
    public void bindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, boolean isExpand) {
        bindGroup((MaterialGroupViewHolder) holder, groupPosition, isExpand);
    }

    @Override
    public void bindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, boolean isExpand) {
        bindChild((MaterialChildViewHolder) holder, groupPosition, childPosition, isExpand);
    }

    @Override
    public RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        return newGroupViewHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
        return newChildViewHolder(parent, viewType);
    }

    public ArtistMaterialAdapter(Context context) {
        this.context = context;
        paddingLarge = DensityUtil.dip2px(16.0F);
        paddingMedium = DensityUtil.dip2px(12.0F);
        paddingSmall = DensityUtil.dip2px(10.0F);
        paddingTiny = DensityUtil.dip2px(6.0F);
    }

    public MaterialChildViewHolder newChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.meitu_material_center__artist_material_child_item, parent, false);
        return new MaterialChildViewHolder(view);
    }

    public MaterialGroupViewHolder newGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.meitu_material_center__artist_material_group_item, parent, false);
        return new MaterialGroupViewHolder(view);
    }

    /**
     * The material is found by group and then by child position. The cell is tagged with the
     * group's SubCategoryEntity rather than the material, so tapping any cell reports the whole
     * group.
     */
    public void bindChild(MaterialChildViewHolder holder, int groupPosition, int childPosition, boolean isExpand) {
        SubCategoryEntity subCategory = subCategories.get(groupPosition);
        MaterialEntity material = subCategory.getSourceMaterials().get(childPosition);
        if(material != null) {
            applyPadding(holder.itemView, childPosition);
            holder.itemView.setTag(subCategory);

            String url = material.getPreviewUrl();
            // Only reload the preview when the bound url has changed
            Object idObject = holder.imageView.getTag(R.id.meitu_material_center__artist_id);
            // Reloads only when the url differs from the one stored under the keyed tag. For
            // example, a recycled cell showing url A and bound to url B loads B, while binding B
            // again does nothing. A null url leaves the tag null, so it reloads on every bind.
            if(idObject == null || (idObject instanceof String && !idObject.equals(url))) {
                holder.imageView.setTag(R.id.meitu_material_center__artist_id, url);
                holder.loadingBar.setVisibility(View.VISIBLE);
                ImageLoader.with(context)
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean
                                isFirstResource) {
                            holder.loadingBar.setVisibility(View.VISIBLE);
                            // Returning false keeps Glide's default failure handling, and the bar
                            // stays visible.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource
                                dataSource, boolean isFirstResource) {
                            holder.loadingBar.setVisibility(View.GONE);
                            // Returning false lets Glide still set the drawable on the ImageView.
                            return false;
                        }
                    })
                    .into(holder.imageView);
            }
        }
    }

    public void bindGroup(final MaterialGroupViewHolder holder, int groupPosition, boolean isExpand) {
        // Only the first group hides its top divider; recycled holders are reset either way.
        holder.topDivider.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);

        SubCategoryEntity subCategoryEntity = subCategories.get(groupPosition);
        if(subCategoryEntity != null) {
            holder.itemView.setTag(subCategoryEntity);
            // A category type of 4 shows the sub-category's own name; any other type shows one
            // fixed string resource.
            if (subCategoryEntity.getCategoryType() == 4) {
                holder.titleText.setText(subCategoryEntity.getName());
            } else {
                holder.titleText.setText(context.getString(R.string.meitu_material_center__artist_sticker_single));
            }
            // The empty-string concatenation turns the count into text, since setText with a bare
            // int would be read as a resource id.
            holder.countText.setText("" + subCategoryEntity.getCount());
            // The tag set above lets the shared click listener report this sub-category when the
            // header is tapped.
            updateGroupTip(holder, subCategoryEntity.getAlbumTab());
        }
    }

    /**
     * Tab 1 and tab 2 show the tip view with different badge backgrounds, and tab 3 shows only the
     * limit view. Null or any other value hides both views. Every branch sets both views because
     * holders are recycled.
     */
    private void updateGroupTip(final MaterialGroupViewHolder holder, Integer albumTab) {
        if(albumTab != null) {
            switch (albumTab){
                case 1:
                    holder.tipView.setVisibility(View.VISIBLE);
                    holder.tipView.setBackgroundResource(R.drawable.meitu_material_center__artist_album_tips_new);
                    holder.tipLimitView.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.tipView.setVisibility(View.VISIBLE);
                    holder.tipView.setBackgroundResource(R.drawable.meitu_material_center__artist_album_tips_hot);
                    holder.tipLimitView.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.tipView.setVisibility(View.GONE);
                    holder.tipLimitView.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.tipView.setVisibility(View.GONE);
                    holder.tipLimitView.setVisibility(View.GONE);
            }
        } else {
            holder.tipView.setVisibility(View.GONE);
            holder.tipLimitView.setVisibility(View.GONE);
        }
    }

    // Spaces the four grid columns so that the outer margins are wider than the inner gaps
    private void applyPadding(View childView, int childPosition) {
        // Children are capped at four per group, so the remainder equals the column. The gaps
        // between cells are 6+12=18, 10+10=20 and 12+6=18 dp, with 16 dp outer edges. Each cell
        // carries 22 dp of horizontal padding in total, so all four cells get the same content
        // width.
        switch(childPosition % 4) {
            case 0:
                childView.setPadding(paddingLarge, 0, paddingTiny, 0);
                break;
            case 1:
                childView.setPadding(paddingMedium, 0, paddingSmall, 0);
                break;
            case 2:
                childView.setPadding(paddingSmall, 0, paddingMedium, 0);
                break;
            case 3:
                childView.setPadding(paddingTiny, 0, paddingLarge, 0);
                break;
        }
    }

    @Override
    public int getGroupChildCount(int groupPosition) {
        // Capping at four keeps each group to a single grid row; for example, seven materials show
        // as four cells. A null material list gives no children.
        int childCount = 0;
        if(subCategories.get(groupPosition).getSourceMaterials() != null) {
            childCount = subCategories.get(groupPosition).getSourceMaterials().size();
            if(childCount > 4) {
                childCount = 4;
            }
        }
        return childCount;
    }

    @Override
    public int getRealItemCount() {
        // One group per sub-category, or none while the list is null.
        return subCategories == null || subCategories == null ? 0 : subCategories.size();
    }

    @Override
    public long getHeaderItemId(int position) {
        return position;
    }

    @Override
    public long getChildItemId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Offsetting by the header count keeps group ids clear of header ids, which are their
        // positions.
        return getHeaderCount() + groupPosition;
    }

    public RecyclerView.LayoutManager createLayoutManager() {
        // Four spans match the four-cell cap per group and the four-column padding.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Child items take one column; every other view type spans the full row
                int viewType = ArtistMaterialAdapter.this.getItemViewType(position);
                if(viewType < 10000 && viewType != -1) {
                    return 1;
                } else {
                    return 4;
                }
            }
        });
        // Children are recycled when the RecyclerView detaches from its window, returning their
        // views to the pool.
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setRecycleChildrenOnDetach(true);
        return layoutManager;
    }

    /**
     * Shared by group headers and child cells; both carry the group's SubCategoryEntity as their
     * tag, and repeated taps are dropped by ClickThrottle.
     */
    private View.OnClickListener childClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!ClickThrottle.isRepeatedClick()) {
                Object tag = v.getTag();
                if (tag instanceof SubCategoryEntity && listener != null) {
                    listener.onMaterialClick((SubCategoryEntity) tag);
                }
            }
        }
    };

    public void setListener(MaterialClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only the first category is read. Null data, an empty category list or a null first category
     * keeps the previous list, but the adapter is still notified and refreshed.
     */
    public void setData(BannerModuleEntity data) {
        if(data != null) {
            List<CategoryEntity> categoryEntities = data.getCategories();
            if (categoryEntities != null && categoryEntities.size() > 0) {
                CategoryEntity category = categoryEntities.get(0);
                if (category != null) {
                    subCategories = category.getAllCategoryMaterials();
                }
            }
        }

        notifyDataSetChanged();
        refresh();
    }

    public interface MaterialClickListener {
        void onMaterialClick(SubCategoryEntity categoryEntity);
    }

    /**
     * Tapping anywhere on a header reports its sub-category through the shared listener.
     */
    public class MaterialGroupViewHolder extends RecyclerView.ViewHolder {
        View topDivider;
        TextView titleText;
        TextView countText;
        View tipView;
        View tipLimitView;

        public MaterialGroupViewHolder(View itemView) {
            super(itemView);
            topDivider = itemView.findViewById(R.id.divider_top);
            titleText = itemView.findViewById(R.id.material_group_title);
            countText = itemView.findViewById(R.id.material_group_count);
            tipView = itemView.findViewById(R.id.material_group_tip);
            tipLimitView = itemView.findViewById(R.id.material_group_tip_limit);

            itemView.setOnClickListener(childClickListener);
        }
    }

    /**
     * The cell view gets the shared listener, and bindChild tags it with the group's entity.
     */
    public class MaterialChildViewHolder extends RecyclerView.ViewHolder  {
        ImageView imageView;
        private ProgressBar loadingBar;

        public MaterialChildViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.material_child_img);
            loadingBar = itemView.findViewById(R.id.pb_loading);

            itemView.setOnClickListener(childClickListener);
        }
    }
}
