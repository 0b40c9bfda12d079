/*
 * Drives a two-column RecyclerView grid in one of two modes chosen by memberMode. In the default
 * mode each group is a ModuleEntity whose sub-modules fill the grid as cells; in member mode each
 * group is a SpecialTopicEntity whose children are either one full-width PackageHolder row with
 * its own nested horizontal SubCategoryAdapter, or two-column SubCategoryHolder cells. setData has
 * to run before binding: it pads sub-module lists to even sizes and counts the topics that become
 * package rows, and that count drives getBaseChildViewType, getGroupChildCount and the span lookup
 * from createLayoutManager. Clicks, image loading and visibility reports all go out through the
 * MaterialCallback given to setCallback.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SpecialTopicEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;
import com.renvozo.meitupic.modularmaterialcenter.R;
import com.renvozo.meitupic.modularmaterialcenter.MaterialCategoryFragment.TopicPackageKey;
import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.HeaderFooterExpandableAdapter;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

import java.util.HashMap;
import java.util.List;

public class MaterialCenterAdapter extends HeaderFooterExpandableAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Groups for the default mode; setData appends placeholder entries to these lists, so they are
     * changed in place.
     */
    private List<ModuleEntity> categories;
    /**
     * Pixel paddings read once in the constructor; borderPadding goes on the outer edge of a cell
     * and innerPadding on the other sides.
     */
    private int borderPadding;
    private int innerPadding;
    private int itemHeight;
    /**
     * Splits a module name into title and subtitle in splitTitle.
     */
    private final String separator = "·";
    /**
     * When false, new badges are hidden once when the holder is created and never touched again
     * while binding.
     */
    private boolean showNewTag = true;
    /**
     * Caches keyed by group position, filled lazily by splitTitle and emptied by setData, since a
     * position can point to a different module after new data arrives.
     */
    private final SparseArray<String> subtitles = new SparseArray<String>();
    private final SparseArray<String> titles = new SparseArray<String>();
    private MaterialCallback callback;
    /**
     * Groups for member mode, indexed directly by group position.
     */
    private List<SpecialTopicEntity> specialTopics;
    private boolean memberMode = false;
    /**
     * Number of special topics whose id is not 100000; the first this many group positions are
     * shown as single horizontal package rows.
     */
    private int specialTopicCount;

    public MaterialCenterAdapter(Context context, boolean memberMode) {
        this.context = context;
        borderPadding = context.getResources()
                .getDimensionPixelSize(R.dimen.meitu_material_center__sub_module_border_padding);
        // As an example, with a 1080 px screen, borderPadding 30 and innerPadding 10, the height
        // below is (1080 - 60 - 20) / 2 = 500 in integer math, then 500 * 105 / 157.5 = 333.33,
        // cast down to 333 px.
        innerPadding = context.getResources()
                .getDimensionPixelSize(R.dimen.meitu_material_center__sub_module_inner_padding);
        // Half of the usable screen width, scaled by the 105:157.5 aspect ratio
        itemHeight = (int) (((DensityUtil.getScreenWidth() - borderPadding * 2 - innerPadding * 2) / 2) * 105 / 157.5);
        // The mode can later be changed with setMemberMode, but itemHeight and paddings stay as
        // computed here.
        this.memberMode = memberMode;
    }

    /**
     * 广告位作为列表头部显示
     */
    public void setAdLayout(View adLayout) {
        // Each call adds one more header through the base adapter; getGroupId shifts group ids by
        // getHeaderCount so they do not clash with header ids.
        addHeader(adLayout);
    }

    /**
     * Builds the grid that this adapter expects: two spans, with the span of each position chosen
     * from its view type.
     */
    public RecyclerView.LayoutManager createLayoutManager() {
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Uses the adapter's full view type, which covers headers and footers as well as
                // groups and children.
                int type = MaterialCenterAdapter.this.getItemViewType(position);
                // Any type of 10000 or more, type -1 and type 3 (the member-mode group type) take
                // both spans, so such rows always fill the full width.
                if (type < 10000
                        && type != -1
                        && type != 3) {
                    // Only member mode with topic data separates package rows from sub-category
                    // cells; without topics every child is type 1 and takes one column.
                    if (memberMode) {
                        if (specialTopics != null) {
                            // Horizontal package rows (child type 2) span both columns.
                            // Sub-category children take one column each.
                            return type == 2 ? 2 : 1;
                        }
                    }
                    // Default-mode sub-module cells take one span, two per row, which is why
                    // setData pads their lists to an even size.
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        layoutManager.setSmoothScrollbarEnabled(true);
        // Lets child views go back to the recycled pool when the RecyclerView is detached, so
        // nested package rows can be reused.
        layoutManager.setRecycleChildrenOnDetach(true);
        return layoutManager;
    }

    /**
     * In member mode the type depends only on group position: with specialTopicCount 2, groups 0
     * and 1 give type 2 (package row) and group 2 onward give type 1 (sub-category cell).
     */
    @Override
    public int getBaseChildViewType(int groupPosition, int childPosition) {
        if (memberMode) {
            if (specialTopics != null) {
                return groupPosition < specialTopicCount ? 2 : 1;
            } else {
                return 1;
            }
        } else {
            return super.getBaseChildViewType(groupPosition, childPosition);
        }
    }

    /**
     * Every member-mode group is type 3, which the span lookup turns into a full-width title row.
     */
    @Override
    public int getBaseGroupViewType(int groupPosition) {
        if (memberMode) {
            return 3;
        } else {
            return super.getBaseGroupViewType(groupPosition);
        }
    }

    /**
     * Must be called before any bind, because the bind methods read categories, specialTopics and
     * specialTopicCount without checking for null.
     */
    public void setData(List<ModuleEntity> data, List<SpecialTopicEntity> specialTopicList) {
        // Titles are cached by position, so old entries would show the wrong names for new data.
        subtitles.clear();
        titles.clear();
        this.categories = data;
        if (categories != null) {
            for (ModuleEntity moduleEntity : categories) {
                // A module without sub-modules is skipped and later reports zero children.
                if (moduleEntity.getSubModules() == null) {
                    continue;
                }
                // Pad odd-sized lists with a placeholder so the two-column grid stays even
                int subModuleCount = moduleEntity.getSubModules().size();
                // A list of 5 sub-modules gets a sixth NON_EXIST placeholder, so the last row has
                // two cells; the placeholder is bound invisible and ignored on click.
                if (subModuleCount % 2 != 0) {
                    SubModuleEntity entity = new SubModuleEntity();
                    entity.setSubModuleId(SubModule.NON_EXIST.getSubModuleId());
                    // Adds to the caller's list; calling setData again with the same list adds
                    // nothing, because it is already even.
                    moduleEntity.getSubModules().add(entity);
                }
            }
        }
        this.specialTopics = specialTopicList;
        // Reset before counting so repeated calls do not add to the old count.
        specialTopicCount = 0;
        if (specialTopics != null) {
            for (SpecialTopicEntity entity : specialTopics) {
                // The topic with id 100000 gets a localized title and is not counted, so it is
                // shown as two-column cells, not as a package row.
                if (entity.getId() == 100000L) {
                    entity.setTitle(context.getString(R.string.meitu_material_center__senior_material_package));
                } else {
                    specialTopicCount++;
                }
            }
        }
    }

    /**
     * Only changes the flag; nothing is notified here, so holders already created keep their old
     * layouts until the list is rebuilt.
     */
    public void setMemberMode(boolean memberMode) {
        this.memberMode = memberMode;
    }

    /**
     * Linear search through every module in order; returns the first match or null, and a
     * NON_EXIST id can match a padded placeholder.
     */
    public SubModuleEntity findSubModuleById(long subModuleId) {
        if (categories != null) {
            for (ModuleEntity entity : categories) {
                List<SubModuleEntity> subModuleEntities = entity.getSubModules();
                if (subModuleEntities != null) {
                    for (SubModuleEntity subModuleEntity : subModuleEntities) {
                        if (subModuleEntity.getSubModuleId() == subModuleId) {
                            return subModuleEntity;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Read both in the SubModuleHolder constructor and in bindChildViewHolder, so new badges
     * follow the flag only for holders created or bound after the change.
     */
    public void setShowNewTag(boolean showNewTag) {
        this.showNewTag = showNewTag;
    }

    /**
     * Group layout follows memberMode alone; the viewType passed in is not checked.
     */
    @Override
    public RecyclerView.ViewHolder
    createGroupViewHolder(ViewGroup parent, int viewType) {
        if (memberMode) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.meitu_material_center__material_member_group_item, parent, false);
            return new GroupTitleHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.meitu_material_center__material_manage_item_module, parent, false);
            return new ModuleHolder(itemView);
        }
    }

    /**
     * In member mode type 1 gives a sub-category cell and any other type gives a package row
     * holding a nested list; default mode always uses the sub-module cell.
     */
    @Override
    public RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
        if (memberMode) {
            if (viewType == 1) {
                View itemView = LayoutInflater.from(context)
                        .inflate(R.layout.meitu_material_center__material_member_normal_child_item, parent, false);
                return new SubCategoryHolder(itemView);
            } else {
                View itemView = LayoutInflater.from(context)
                        .inflate(R.layout.meitu_material_center__material_member_special_child_item, parent, false);
                return new PackageHolder(itemView);
            }
        } else {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.meitu_material_center__material_manage_item_sub_module, parent, false);
            return new SubModuleHolder(itemView);
        }
    }

    /**
     * The holder class, not memberMode, selects the branch, so a holder built in one mode binds
     * with that mode's data.
     */
    @Override
    public void bindGroupViewHolder(RecyclerView.ViewHolder viewHolder, int groupPosition, boolean expand) {
        if (viewHolder instanceof ModuleHolder) {
            ModuleHolder holder = (ModuleHolder) viewHolder;
            // The first module has no top margin, so the list starts right under any header.
            if (groupPosition == 0) {
                holder.topMargin.setVisibility(View.GONE);
            } else {
                holder.topMargin.setVisibility(View.VISIBLE);
            }
            ModuleEntity moduleEntity = categories.get(groupPosition);
            // Splits the name only on first bind of this position; later binds read the cached
            // parts.
            if (titles.get(groupPosition) == null) {
                splitTitle(groupPosition, moduleEntity.getName());
            }
            holder.nameText.setText(titles.get(groupPosition));
            String subtitle = subtitles.get(groupPosition);
            holder.descriptionText.setText(subtitle);
        } else if (viewHolder instanceof GroupTitleHolder) {
            GroupTitleHolder holder = (GroupTitleHolder) viewHolder;
            // Assumes getRealItemCount gave the list size, so groupPosition is in range.
            SpecialTopicEntity specialTopicEntity = specialTopics.get(groupPosition);
            if (specialTopicEntity != null) {
                holder.titleText.setText(specialTopicEntity.getTitle());
            }
        }
    }

    /**
     * Example: "Frames·12" is stored as title "Frames" and subtitle "·12"; the separator stays at
     * the start of the subtitle because the substring begins at its index.
     */
    private void splitTitle(int listPosition, String title) {
        if (TextUtils.isEmpty(title)) {
            titles.put(listPosition, "");
            // An empty or null name gives an empty title and no subtitle.
            subtitles.put(listPosition, null);
        } else {
            int find = title.indexOf(separator);
            if (find != -1) {
                String subtitle = title.substring(find, title.length());
                subtitles.put(listPosition, subtitle);
                titles.put(listPosition, title.substring(0, find));
            } else {
                // No subtitle is stored, so subtitles.get returns null later and the description
                // text is cleared.
                titles.put(listPosition, title);
            }
        }
    }

    /**
     * Sub-module cells are bound here directly; member-mode children are sent by view type to
     * bindSubCategories or bindPackageHolder.
     */
    @Override
    public void bindChildViewHolder(RecyclerView.ViewHolder viewHolder, int groupPosition, int childPosition,
            boolean isLastGroup) {
        if (viewHolder instanceof SubModuleHolder) {
            SubModuleHolder holder = (SubModuleHolder) viewHolder;
            List<SubModuleEntity> entityList = categories.get(groupPosition).getSubModules();
            SubModuleEntity subModuleEntity = entityList.get(childPosition);
            // Sets the content height computed in the constructor before anything else is bound.
            applyItemHeight(holder);
            holder.subModule = subModuleEntity;
            // Even children are in the left column and get the border padding on the left; odd
            // children are in the right column and get it on the right.
            if (childPosition % 2 == 0) {
                holder.itemView.setPadding(borderPadding, innerPadding, innerPadding, innerPadding);
            } else {
                holder.itemView.setPadding(innerPadding, innerPadding, borderPadding, innerPadding);
            }
            if (subModuleEntity.getSubModuleId() == SubModule.NON_EXIST.getSubModuleId()) {
                // INVISIBLE, not GONE, keeps the placeholder's slot so the left cell keeps its
                // size.
                holder.contentView.setVisibility(View.INVISIBLE);
            } else {
                holder.contentView.setVisibility(View.VISIBLE);
                int subModuleCount = entityList.size();
                // The last row of a group shows a divider: with 4 sub-modules, children 2 and 3
                // pass childPosition >= 2; in the last group every cell shows one.
                if (isLastGroup
                        || (subModuleCount % 2 == 0 && childPosition >= entityList.size() - 2)) {
                    holder.bottomDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.bottomDivider.setVisibility(View.GONE);
                }
                // The bundled icon is shown first and passed as the fallback for the thumbnail
                // load, so known sub-modules show an icon while the image loads.
                int defaultImageId = getIconResId(subModuleEntity);
                if (defaultImageId != -1) {
                    holder.iconView.setImageResource(defaultImageId);
                }
                if (callback != null) {
                    callback.loadImage(subModuleEntity.getThumbnail(), holder.iconView, true, defaultImageId);
                }
                holder.titleText.setText(subModuleEntity.getName());
                holder.countText.setText(String.valueOf(subModuleEntity.getCount()));
                // When showNewTag is false the badge keeps the INVISIBLE state set in the holder
                // constructor.
                if (showNewTag) {
                    if (subModuleEntity.isNew()) {
                        holder.newBadge.setVisibility(View.VISIBLE);
                    } else {
                        holder.newBadge.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } else {
            // Checking the holder class as well as the view type keeps a wrongly typed holder from
            // being cast.
            switch (viewHolder.getItemViewType()) {
                case 1: {
                    if (viewHolder instanceof SubCategoryHolder) {
                        bindSubCategories((SubCategoryHolder) viewHolder, groupPosition, childPosition,
                                isLastGroup);
                    }
                    break;
                }
                case 2: {
                    if (viewHolder instanceof PackageHolder) {
                        bindPackageHolder((PackageHolder) viewHolder, groupPosition, childPosition, isLastGroup);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Two-column sub-category cells for topics that are not package rows; children come from the
     * topic's sub-category list at childPosition.
     */
    public void bindSubCategories(SubCategoryHolder itemViewHolder, int groupPosition, int childPosition,
            boolean isLastGroup) {
        SpecialTopicEntity specialTopicEntity = specialTopics.get(groupPosition);
        SubCategoryEntity entity = specialTopicEntity.getSubCategoryEntities().get(childPosition);
        if (entity != null) {
            int leftRightPadding = DensityUtil.dip2px(16.0F);
            // 16 dp outer and 4 dp inner padding, so two cells side by side have 8 dp between
            // them.
            int centerPadding = DensityUtil.dip2px(4.0F);
            if (childPosition % 2 == 0) {
                itemViewHolder.itemView.setPadding(leftRightPadding, 0, centerPadding, 0);
            } else {
                itemViewHolder.itemView.setPadding(centerPadding, 0, leftRightPadding, 0);
            }
            // Type 2 loads the preview image and allows the new tag; the topic id is always 100000
            // here, whatever the group.
            bindSubCategory(itemViewHolder, entity, 2, 100000L);
        }
    }

    /**
     * type 1 is used by the nested package list and loads the list image with the new tag hidden;
     * any other type loads the preview image and shows the new tag when the entity is marked new.
     */
    public void bindSubCategory(final SubCategoryHolder itemViewHolder, SubCategoryEntity entity, int type,
            long topicId) {
        itemViewHolder.subCategory = entity;
        itemViewHolder.topicId = topicId;
        if (callback != null) {
            if (type == 1) {
                callback.loadImage(entity.getListImageUrl(), itemViewHolder.thumbnail, false, -1);
            } else {
                callback.loadImage(entity.getPreviewUrl(), itemViewHolder.thumbnail, false, -1);
            }
        }
        itemViewHolder.nameText.setText(entity.getName());
        Category category = Category.getCategory(entity.getCategoryId());
        // Count text is the number, a space and the localized category name, for example 12
        // followed by the category string.
        itemViewHolder.countText.setText(entity.getCount() + " " + context.getString(category.getCategoryNameResId()));
        itemViewHolder.newTag.setVisibility(entity.getMaterialCenterNew() && (type != 1) ? View.VISIBLE : View.GONE);
        // The downloaded tip is made INVISIBLE, not GONE, so the layout does not move when the
        // status changes.
        if (entity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
            itemViewHolder.downloadedTip.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.downloadedTip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills a full-width row with the topic's whole sub-category list.
     */
    public void bindPackageHolder(PackageHolder holder, int groupPosition, int position, boolean isLastGroup) {
        SpecialTopicEntity specialTopicEntity = specialTopics.get(groupPosition);
        List<SubCategoryEntity> list = specialTopicEntity.getSubCategoryEntities();
        // Must be set before bind, which passes packageId to the nested adapter and uses it in the
        // visibility reports.
        holder.packageId = specialTopics.get(groupPosition).getId();
        holder.bind(list);
    }

    /**
     * Maps a fixed set of sub-module ids to bundled drawables; -1 means none, and then the image
     * loads without a preset icon.
     */
    private int getIconResId(SubModuleEntity entity) {
        long subModuleId = entity.getSubModuleId();
        if (subModuleId == 113L) {
            return R.drawable.meitu_material_center__meihua_filter;
        } else if (subModuleId == 103L) {
            return R.drawable.meitu_material_center__meihua_mosaic;
        } else if (subModuleId == 101L) {
            return R.drawable.meitu_material_center__meihua_frame;
        } else if (subModuleId == 111L) {
            return R.drawable.meitu_material_center__meihua_sticker;
        } else if (subModuleId == 109L) {
            return R.drawable.meitu_material_center__meihua_word;
        } else if (subModuleId == 105L) {
            return R.drawable.meitu_material_center__meihua_magic_pen;
        } else if (subModuleId == 307L) {
            return R.drawable.meitu_material_center__pintu_frame_freedom;
        } else if (subModuleId == 306L) {
            return R.drawable.meitu_material_center__pintu_frame_poster;
        } else if (subModuleId == 308L) {
            return R.drawable.meitu_material_center__pintu_frame_joint;
        }
        return -1;
    }

    /**
     * Changes the existing layout params in place, and only when the content view already has
     * some.
     */
    private void applyItemHeight(final SubModuleHolder holder) {
        ViewGroup.LayoutParams lp = holder.contentView.getLayoutParams();
        if (lp != null) {
            lp.height = itemHeight;
        }
    }

    /**
     * Number of groups: special topics in member mode, modules otherwise, or 0 before data is set.
     */
    @Override
    public int getRealItemCount() {
        if (memberMode) {
            return specialTopics != null ? specialTopics.size() : 0;
        } else {
            if (categories != null) {
                return categories.size();
            }
        }
        return 0;
    }

    /**
     * Header ids are just their positions, from 0 to the header count minus one.
     */
    @Override
    public long getHeaderItemId(int position) {
        return position;
    }

    /**
     * Member mode checks the index and null entries; default mode assumes position is within
     * categories.
     */
    @Override
    public int getGroupChildCount(int position) {
        if (memberMode) {
            if (specialTopics != null && specialTopics.size() > position) {
                SpecialTopicEntity entity = specialTopics.get(position);
                if (entity != null) {
                    List<SubCategoryEntity> subCategoryEntities = entity.getSubCategoryEntities();
                    if (subCategoryEntities == null) {
                        return 0;
                    } else {
                        int count = subCategoryEntities.size();
                        // Special topics show a single horizontal row
                        if (position < specialTopicCount) {
                            // A topic with sub-categories gives one child, the horizontal row, and
                            // one with none gives no child, so no empty row appears.
                            return count > 0 ? 1 : 0;
                        } else {
                            return count;
                        }
                    }
                }
            }
        } else {
            if (categories != null) {
                ModuleEntity moduleEntity = categories.get(position);
                // Includes any placeholder added by setData.
                return moduleEntity.getSubModules() == null ? 0 : moduleEntity.getSubModules().size();
            }
        }
        return 0;
    }

    @Override
    public long getGroupId(int position) {
        // With one header, group 0 gets id 1, which is just past header id 0.
        return getHeaderCount() + position;
    }

    @Override
    public long getChildItemId(int groupPosition, int childPosition) {
        // Only the child position, so children at the same index in different groups share an id.
        return childPosition;
    }

    public void setCallback(MaterialCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds a stat key for a bound sub-category cell, always with 100000 as the topic part; any
     * other holder, or a cell not yet bound, gives null.
     */
    public TopicPackageKey getStatInfo(RecyclerView.ViewHolder holder) {
        if (holder instanceof SubCategoryHolder) {
            SubCategoryEntity entity = ((SubCategoryHolder) holder).subCategory;
            if (entity != null) {
                long packageId = entity.getSubCategoryId();
                TopicPackageKey topicPackageKey = new TopicPackageKey(String.valueOf(100000L),
                        String.valueOf(packageId));
                return topicPackageKey;
            }
        }
        return null;
    }

    @SuppressWarnings("all")
    public static class ModuleHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView descriptionText;
        public View topMargin;

        public ModuleHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_material_manage_module_name);
            descriptionText = (TextView) itemView.findViewById(R.id.tv_material_manage_module_description);
            topMargin = itemView.findViewById(R.id.v_material_center_module_item_top_margin);
        }
    }

    /**
     * Member-mode group row showing only the topic title.
     */
    public static class GroupTitleHolder extends RecyclerView.ViewHolder {
        public TextView titleText;

        public GroupTitleHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.member_space_group_title);
        }
    }

    @SuppressWarnings("all")
    public class SubModuleHolder extends RecyclerView.ViewHolder {
        private View contentView;
        private ImageView iconView;
        private ImageView newBadge;
        private TextView titleText;
        private TextView countText;
        private View bottomDivider;
        private SubModuleEntity subModule;

        public SubModuleHolder(View view) {
            super(view);
            contentView = view.findViewById(R.id.rg_material_center_item_sub_module_content);
            iconView = (ImageView) view.findViewById(R.id.item_icon);
            newBadge = (ImageView) view.findViewById(R.id.btn_material_manage_sub_module_item_new);
            if (!showNewTag) {
                newBadge.setVisibility(View.INVISIBLE);
            }
            titleText = (TextView) view.findViewById(R.id.tv_item_title);
            countText = (TextView) view.findViewById(R.id.tv_material_manage_sub_module_item_count);
            bottomDivider = view.findViewById(R.id.v_material_center_sub_module_item_bottom);
            // The click listener reads the holder back from the view's tag to find the bound
            // sub-module.
            view.setTag(this);
            view.setOnClickListener(moduleClickListener);
        }
    }

    @SuppressWarnings("all")
    public class SubCategoryHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView nameText;
        private TextView countText;
        private TextView newTag;
        private TextView downloadedTip;
        private SubCategoryEntity subCategory;
        private long topicId;

        public SubCategoryHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.material_package_frame);
            nameText = (TextView) itemView.findViewById(R.id.material_package_name);
            countText = (TextView) itemView.findViewById(R.id.category_count);
            newTag = (TextView) itemView.findViewById(R.id.material_package_new);
            downloadedTip = (TextView) itemView.findViewById(R.id.downloaded_tip);
            itemView.setTag(this);
            itemView.setOnClickListener(subCategoryClickListener);
        }
    }

    @SuppressWarnings("all")
    public class PackageHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private SubCategoryAdapter adapter;
        /**
         * Time of the last scroll report in milliseconds, used to limit how often reports are
         * sent.
         */
        private long lastScrollTime = 0L;
        private long packageId;

        public PackageHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View itemView) {
            recyclerView = (RecyclerView) itemView.findViewById(R.id.material_package_list);
            adapter = new SubCategoryAdapter();
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            // Keeps the horizontal list from passing nested scroll to the outer vertical list.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Report visible items at most once every 300 ms while scrolling
                    long now = System.currentTimeMillis();
                    // With scroll events at 0, 100 and 350 ms after a report, the one at 100 ms is
                    // dropped and the one at 350 ms reports again.
                    if (now - lastScrollTime < 300) {
                        return;
                    }
                    lastScrollTime = now;
                    reportVisibleItems();
                }
            });
        }

        /**
         * Sends one onStatReport per visible position, keyed by this row's packageId and the
         * cell's sub-category id.
         */
        private void reportVisibleItems() {
            if (recyclerView != null) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    if (layoutManager instanceof LinearLayoutManager) {
                        try {
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                            int first = linearLayoutManager.findFirstVisibleItemPosition();
                            // -1 means no item is laid out yet, so nothing is reported.
                            if (first == -1) {
                                return;
                            }
                            int last = linearLayoutManager.findLastVisibleItemPosition();
                            for (int i = first; i <= last; i++) {
                                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                                // Stays null when the position has no bound SubCategoryHolder, and
                                // the callback still gets that null.
                                TopicPackageKey key = null;
                                if (holder instanceof SubCategoryHolder) {
                                    SubCategoryHolder subCategoryHolder = (SubCategoryHolder) holder;
                                    SubCategoryEntity entity = subCategoryHolder.subCategory;
                                    if (entity != null) {
                                        key = new TopicPackageKey(String.valueOf(packageId),
                                                String.valueOf(entity.getSubCategoryId()));
                                    }
                                }
                                if (callback != null) {
                                    callback.onStatReport(key);
                                }
                            }
                        } catch (Exception e) {
                            // Any error while finding holders is printed and the remaining reports
                            // in this pass are skipped.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * The same row can be rebound with another topic's list; the full notify redraws every
         * cell.
         */
        public void bind(List<SubCategoryEntity> entities) {
            if (adapter != null) {
                adapter.setData(entities, packageId);
                adapter.notifyDataSetChanged();
                // Posted so it runs after the current pass, once the nested list has laid out its
                // new cells and visible positions can be read.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        reportVisibleItems();
                    }
                });
            }
        }
    }

    /**
     * Adapter for the horizontal list inside a PackageHolder; it uses the outer adapter's context,
     * callback and binding code.
     */
    public class SubCategoryAdapter extends RecyclerView.Adapter {
        private List<SubCategoryEntity> subCategories;
        private long packageId;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every cell it creates is a SubCategoryHolder, so the cast matches createChildHolder.
            bindChild((SubCategoryHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createChildHolder(parent, viewType);
        }

        /**
         * packageId is stored as the topic id for each cell, which then goes into its click
         * analytics.
         */
        public void setData(List<SubCategoryEntity> entities, long packageId) {
            this.subCategories = entities;
            this.packageId = packageId;
        }

        public SubCategoryHolder createChildHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.meitu_material_center__material_package_child_item, parent, false);
            return new SubCategoryHolder(itemView);
        }

        /**
         * Binds with type 1, so these cells show the list image and never the new tag.
         */
        public void bindChild(SubCategoryHolder holder, int position) {
            SubCategoryEntity entity = subCategories.get(position);
            if (entity != null) {
                bindSubCategory(holder, entity, 1, packageId);
            }
        }

        @Override
        public int getItemCount() {
            return subCategories == null ? 0 : subCategories.size();
        }
    }

    /**
     * Clicks that ClickThrottle marks as repeated are ignored.
     */
    private View.OnClickListener moduleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ClickThrottle.isRepeatedClick()) {
                SubModuleHolder holder = (SubModuleHolder) v.getTag();
                // Nothing happens before a callback is set or when the view has no holder tag.
                if (holder == null || callback == null) {
                    return;
                }
                // Placeholder cells from setData never reach the callback.
                if (holder != null
                        && holder.subModule != null
                        && holder.subModule.getSubModuleId() != SubModule.NON_EXIST.getSubModuleId()) {
                    callback.onSubModuleClick(holder.subModule);
                }
            }
        }
    };

    /**
     * Handles clicks on sub-category cells both in the grid and in package rows.
     */
    private View.OnClickListener subCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ClickThrottle.isRepeatedClick()) {
                SubCategoryHolder holder = (SubCategoryHolder) v.getTag();
                if (holder == null || callback == null) {
                    return;
                }
                SubCategoryEntity entity = holder.subCategory;
                if (entity != null) {
                    // Clears the new flag on the entity, hides the tag at once and tells
                    // MaterialCenterHelper to clear it for this sub-category id.
                    if (entity.getMaterialCenterNew()) {
                        entity.setMaterialCenterNew(false);
                        holder.newTag.setVisibility(View.GONE);
                        MaterialCenterHelper.clearMaterialCenterNew(entity.getSubCategoryId());
                    }

                    // The analytics event carries the holder's topicId and the sub-category id
                    // before the click goes on to the callback.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("专题ID", String.valueOf(holder.topicId));
                    map.put("素材包ID", String.valueOf(entity.getSubCategoryId()));
                    EventReporter.dispatchEvent(AnalyticsEvents.sczxVipmaterialClick, map);
                    callback.onSubCategoryClick(entity);
                }
            }
        }
    };

    /**
     * The host supplies navigation, image loading and visibility reporting through this interface.
     */
    public interface MaterialCallback {
        void onSubModuleClick(SubModuleEntity subModuleEntity);

        void onSubCategoryClick(SubCategoryEntity subCategoryEntity);

        /**
         * defaultImageId is -1 when there is no preset icon; isCrop is true only for sub-module
         * icons.
         */
        void loadImage(String url, ImageView imageView, boolean isCrop, int defaultImageId);

        /**
         * key can be null when a visible position has no bound sub-category.
         */
        void onStatReport(TopicPackageKey key);
    }
}
