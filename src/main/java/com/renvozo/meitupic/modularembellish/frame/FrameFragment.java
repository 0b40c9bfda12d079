/*
 * Shows frame materials as a horizontal list and turns a selection into calls on a
 * FramePreviewController that the host supplies through setController. The list adapter puts a
 * material-center entry before the materials and a manage entry after them. A clicked, usable
 * material goes to handleMaterialSelection, which decides whether the color panel shows and asks
 * the controller to apply the entity. categoryStates holds a new-material count per category id:
 * it is seeded with 0 in onCreate and updated by onCategoryNewCount. That count drives the badge
 * on the material-center entry, both when that row is bound and when refreshNewMaterialsIndicator
 * runs. The category action handler opens the material manager (request code 238) or the material
 * list screen (request code 237) through MaterialRouter.
 */
package com.renvozo.meitupic.modularembellish.frame;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.renvozo.analytics.EventReporter;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.util.hud.fade.SubViewAnimator;
import com.renvozo.library.uxkit.util.recyclerViewUtil.MTLinearLayoutManager;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.BaseRecyclerViewHolder;
import com.renvozo.library.uxkit.widget.CircleProgressBar;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.PatchedWorldEntity;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.meitupic.modularembellish.scrollhint.ScrollTipController;
import com.renvozo.meitupic.materialcenter.download.MaterialAdapter;
import com.renvozo.meitupic.materialcenter.download.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.download.MaterialSelector;
import com.renvozo.meitupic.materialcenter.download.SubCategoryAdapter;
import com.renvozo.meitupic.materialcenter.defaults.DefaultChecker;
import com.renvozo.meitupic.materialcenter.defaults.EmptyListener;
import com.renvozo.meitupic.materialcenter.defaults.MaterialListAdapter;
import com.renvozo.meitupic.materialcenter.defaults.NullFilter;
import com.renvozo.meitupic.materialcenter.contract.MaterialChecker;
import com.renvozo.meitupic.bridge.MaterialRouter;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

import java.util.Iterator;
import java.util.List;

public class FrameFragment extends MaterialBaseFragment {

    /**
     * Maps a category id to its last reported new-material count, where 0 hides the badge. Reading
     * a key that was never put gives null, and every reader treats null like 0.
     */
    private final LongSparseArray<Integer> categoryStates = new LongSparseArray<>();
    /**
     * Null until setController is called, and every use checks for null. Before then, a selection
     * only reports analytics and item clicks are never blocked.
     */
    private FramePreviewController controller;

    /**
     * Badge view of the material-center header row. It stays null until the adapter first creates
     * that row and is repointed whenever a new header holder is created.
     */
    private View newMaterialsIndicator;

    /**
     * Decoded once per fragment instance at construction and passed to loadPreview for every
     * material row.
     */
    private final Drawable defaultThumb = new BitmapDrawable(BaseApplication.getApplication().getResources(),
            BitmapFactory.decodeResource(BaseApplication.getApplication().getResources(), R.drawable.meitu_frames__frame_default_thumb));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seeds each category of the sub-module with count 0 so the badge starts hidden; null
        // entries in the list are skipped.
        if (subModule != null) {
            for (Category category : subModule.getSubCategoryTypes()) {
                if (category != null) {
                    categoryStates.put(category.getCategoryId(), 0);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        View rootView = inflater.inflate(R.layout.meitu_frames__fragment_frame_selector, parent, false);
        RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.frame_list_view);
        // The list is stored on the view model because expandCategory later reads its adapter to
        // look for downloaded materials.
        materialViewModel.detailRecyclerView = listView;

        // Keeps at most one off-screen row cached, so rows scrolled back in mostly go through
        // onBindViewHolder and show current state.
        listView.setItemViewCacheSize(1);
        // With change animations off, an item rebound after a progress or selection change is
        // updated in place instead of cross-fading.
        if (listView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        final MTLinearLayoutManager layoutManager = new MTLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setDistanceFactor(500.0F);
        listView.setLayoutManager(layoutManager);
        final View drawerBtn = rootView.findViewById(R.id.rl_drawer);
        // The drawer button goes through FrameFragmentClickListener, which calls toggleCategory
        // for the category current at click time.
        drawerBtn.setOnClickListener(FrameFragmentClickListener.create(this));
        // Ties a hint animation to list scrolling: the icon's alpha and the drawer button's scale
        // (up to 1.5, over 300 ms) follow the scroll offsets given here.
        new ScrollTipController.Builder(listView).setAlphaView(rootView.findViewById(R.id.iv_icon))
                .setScaleView(drawerBtn).setDuration(300).setScaleTo(1.5f).setStartOffset(6).setScrollRange(80).setEndOffset(30).build()
                .attachScrollListener();
        return rootView;
    }

    /**
     * Until this is called, selections report analytics only and nothing is applied to a preview.
     */
    public void setController(FramePreviewController controller) {
        this.controller = controller;
    }

    /**
     * Returns true only for a PatchedWorldEntity, which is reported with its material id and, when
     * a controller exists, sets the color panel and is applied with a delay. For example, material
     * 10099000 refreshes the background color and shows the panel, while any other id hides the
     * panel. A null entity makes the controller close the color panel and commit, and returns
     * false. Any other type returns false with no effect.
     */
    public boolean handleMaterialSelection(MaterialEntity entity) {
        if (entity instanceof PatchedWorldEntity) {
            PatchedWorldEntity world = (PatchedWorldEntity) entity;
            if (controller != null) {
                // this material comes with a color chooser
                if (entity.getMaterialId() == 10099000L) {
                    controller.refreshBackgroundColor(world);
                    controller.setPanelVisible(true);
                } else {
                    controller.setPanelVisible(false);
                }
                // Runs after either panel branch, so the panel state is settled before the entity
                // is applied.
                controller.applyEntityWithDelay(world);
            }
            // Reported even when no controller is set.
            EventReporter.reportEventWithParam(AnalyticsEvents.mhFramestry, "素材ID", String.valueOf(entity.getMaterialId()));
            return true;
        }
        if (entity == null) {
            if (controller != null) {
                controller.hideColorPanel();
                controller.commitEntity();
            }
            return false;
        }
        return false;
    }

    @Override
    public MaterialActionListener createActionListener() {
        return new EmptyListener() {
            @Override
            public void applyMaterial(MaterialEntity material) {
                // Keeps the base behaviour, then reports the single-material selection bar as the
                // download entrance.
                super.applyMaterial(material);
                EventReporter.reportEventWithParam(AnalyticsEvents.materialdownloadentrance, "下载入口",
                        "单个素材选择栏");
            }

            @Override
            public void collapseCategoryEntry(Category category) {
                super.collapseCategoryEntry(category);
                String label = null;
                // The long id is cast to int for the switch. Ids other than 1001, 1002 and 1009
                // leave label null, and the event is still reported with that null value.
                switch ((int) category.getCategoryId()) {
                    case 1001:
                        label = "简单边框";
                        break;
                    case 1002:
                        label = "炫彩边框";
                        break;
                    case 1009:
                        label = "海报边框";
                        break;
                }
                EventReporter.reportEventWithParam(AnalyticsEvents.mhIllmanage, "按钮点击", label);
            }
        };
    }

    @Override
    public CategoryActionHandler createCategoryActions() {
        return new NullFilter() {
            @Override
            public boolean expandCategory(Category category, long subCategoryId) {
                // Without a usable activity nothing is launched and the expand is reported as not
                // handled.
                if (getValidActivity() == null) {
                    return false;
                }

                // The loop below casts every material to PatchedWorldEntity, so this adapter's
                // list must hold only that type.
                MaterialAdapter adapter = (MaterialAdapter) materialViewModel.detailRecyclerView.getAdapter();
                boolean hasMaterial = false;
                if (adapter != null && adapter.getMaterials() != null) {
                    Iterator iterator = adapter.getMaterials().iterator();

                    // look for an online material that has finished downloading
                    while (iterator.hasNext() && !hasMaterial) {
                        PatchedWorldEntity entity = (PatchedWorldEntity) iterator.next();
                        if (entity.isOnline() && entity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                            hasMaterial = true;
                        }
                    }
                }
                // With no downloaded online material there is nothing to manage, so a toast is
                // shown and false is returned.
                if (!hasMaterial) {
                    ToastUtils.showToast(BaseApplication.getApplication(), BaseApplication.getApplication().getString(R.string.material_manager_no_material_toast));
                    return false;
                }
                Intent intent = new Intent();
                Category currentCategory = getMaterialPresenter().getCategory();
                long categoryId = 0;
                // Only the three frame categories map to an id. For any other category categoryId
                // stays 0 and nothing is launched, yet true is still returned.
                switch (currentCategory){
                    case FRAME_POSTER:
                        categoryId = Category.FRAME_POSTER.getCategoryId();
                        break;
                    case FRAME_SIMPLE:
                        categoryId = Category.FRAME_SIMPLE.getCategoryId();
                        break;
                    case FRAME_COLOR:
                        categoryId = Category.FRAME_COLOR.getCategoryId();
                        break;
                }
                if (categoryId > 0) {
                    intent.putExtra("fromMaterialCenter", false);
                    intent.putExtra("typeId", categoryId);
                    intent.putExtra("key_enter_from_value_for_statistics", 65537);
                    // If the router cannot start the manager, a toast says the material center
                    // module is missing; the result comes back under request code 238.
                    if (!MaterialRouter.startMaterialManagerForResult(FrameFragment.this, intent, 238)) {
                        Toast.makeText(getContext(), "素材中心模块不存在", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }

            @Override
            public boolean toggleCategory(Category category, long subCategoryId) {
                // The label and tab index come from the presenter's current category, not the
                // argument: poster gives tab 0, simple 1 and color 2. Any other category reports
                // nothing and selects tab 0.
                Category categoryType = getMaterialPresenter().getCategory();
                String clickLabel = null;
                int tabbarIndex = 0;
                switch (categoryType) {
                    case FRAME_POSTER:
                        clickLabel = "海报边框";
                        tabbarIndex = 0;
                        break;
                    case FRAME_SIMPLE:
                        clickLabel = "简单边框";
                        tabbarIndex = 1;
                        break;
                    case FRAME_COLOR:
                        clickLabel = "炫彩边框";
                        tabbarIndex = 2;
                        break;
                }
                if (clickLabel != null) {
                    EventReporter.reportEventWithParam(AnalyticsEvents.mhFtmoresource, "更多素材点击", clickLabel);
                }
                // Analytics are sent before this check, and without an activity the click still
                // counts as handled.
                if (getValidActivity() == null) {
                    return true;
                }
                Intent intent = new Intent();
                intent.putExtra("intent_extra_sub_module_id", SubModule.FRAME.getSubModuleId());
                intent.putExtra("tabbarSelected", tabbarIndex); //选中边框 tabbar
                intent.putExtra("source", false);
                intent.putExtra("intent_extra_request_more_material", true);
                intent.putExtra("key_enter_from_value_for_statistics", 65537);
                intent.putExtra("key_enter_from_value_for_show_type", 1);
                // Request code 237 marks the materials view result; on failure a toast says the
                // module is missing.
                if (!MaterialRouter.startMaterialsViewForResult(FrameFragment.this, intent, 237)) {
                    Toast.makeText(getContext(), "素材中心模块不存在", Toast.LENGTH_SHORT).show();
                }
                // Opening the material list clears the count to 0 and hides the badge, even if the
                // router failed to start the screen.
                categoryStates.put(categoryType.getCategoryId(), 0);
                if (newMaterialsIndicator != null) {
                    newMaterialsIndicator.setVisibility(View.INVISIBLE);
                }
                return true;
            }
        };
    }

    @Override
    public MaterialAdapter createSubCategoryAdapter(SubCategoryEntity subCategoryEntity, int style) {
        return new FrameAdapter(subCategoryEntity, style);
    }

    @Override
    public SubCategoryAdapter createListAdapter(List<SubCategoryEntity> entities, int selectedIndex) {
        return new MaterialListAdapter(entities, selectedIndex);
    }

    @Override
    public MaterialChecker createSelectionFilter() {
        return new DefaultChecker() {
            @Override
            public boolean isMaterialEnabled(MaterialEntity entity) {
                return handleMaterialSelection(entity);
            }
        };
    }

    @Override
    public MaterialSelector createMaterialPresenter() {
        return new MaterialSelector(this) {
            @Override
            public long getDefaultCategoryId() {
                // Returns FRAME_POSTER's default sub-category id.
                return Category.FRAME_POSTER.getDefaultSubCategoryId();
            }

            @Override
            public long getDefaultSubCategoryIdFor(long categoryId) {
                // Returns -1 for every category id.
                return -1L;
            }

            @Override
            public boolean switchCategory(Category category, boolean loadImmediately) {
                // The badge is refreshed only after a successful switch, so it reflects the new
                // category's stored count.
                boolean switched = super.switchCategory(category, loadImmediately);
                if (switched) {
                    refreshNewMaterialsIndicator();
                }
                return switched;
            }
        };
    }

    @Override
    public void onCategoryNewCount(Category category, int count) {
        super.onCategoryNewCount(category, count);
        // The count is stored for any category, but the badge is refreshed only when the category
        // is the one on screen, and that refresh is handed to runOnUi rather than done inline.
        categoryStates.put(category.getCategoryId(), count);
        MaterialSelector selector = this.getMaterialPresenter();
        if (selector.getCategory().equals(category)) {
            runOnUi(NewMaterialsIndicatorRefreshRunnable.create(this));
        }
    }

    /**
     * Shows the badge when the current category's count is above 0; a missing entry counts as 0.
     * Does nothing until the header holder exists. Package-private for NewMaterialsIndicatorRefreshRunnable.
     */
    final void refreshNewMaterialsIndicator() {
        Integer state = categoryStates.get(getMaterialPresenter().getCategory().getCategoryId());

        if (newMaterialsIndicator != null) {
            // INVISIBLE rather than GONE keeps the header row's layout unchanged when the badge
            // hides.
            newMaterialsIndicator.setVisibility(state != null && state > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * One holder type serves all three row kinds. Fields for views a kind does not inflate stay
     * null, which is why binding checks each one.
     */
    private static class FrameViewHolder extends BaseRecyclerViewHolder {
        ImageView selectedIcon;

        ImageView frameIcon;
        CircleProgressBar downloadProgress;
        View downloadAvailable;
        ImageView statusBar;
        SubViewAnimator uiWrapper;

        ImageView newMaterialIcon;
        ImageView colorChooser;

        FrameViewHolder(View convertView, View.OnClickListener viewClickListener) {
            super(convertView, viewClickListener);
        }
    }

    private class FrameAdapter extends MaterialAdapter {

        /**
         * Shared by every holder; while the controller reports it is applying, clicks are refused.
         */
        private View.OnClickListener clickListener = new MaterialItemClickListener() {
            @Override
            public boolean canHandleClick(View v) {
                return controller == null || !controller.isApplying();
            }

            @Override
            public void updateItemView(View itemView, int itemIndex, MaterialAdapter dataAdapter, boolean clickSelected) {
                // Only material rows (type 3) react here; header and manage rows are ignored.
                if (dataAdapter != null && dataAdapter.getItemViewType(itemIndex) == 3) {
                    PatchedWorldEntity entity = (PatchedWorldEntity) getMaterialPresenter().getSelectedMaterial();
                    // Acts only on a local material or a downloaded online one. A click selection
                    // goes through handleMaterialSelection; otherwise only the patch view is
                    // refreshed.
                    if (entity != null && (!entity.isOnline() || entity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED)) {
                        if (clickSelected) {
                            handleMaterialSelection(entity);
                        } else if (controller != null) {
                            controller.refreshPatchView();
                        }
                    }
                }
            }
        };

        FrameAdapter(SubCategoryEntity subModuleEntity, int style) {
            super(subModuleEntity, style);
        }

        @Override
        public int getItemCount() {
            return super.getItemCount() + 2; // plus the material center entry and the manage entry
        }

        // 4: material center entry first, 2: manage entry last, 3: materials in between
        @Override
        public int getItemViewType(int position) {
            // Example: if the base count is 5, there are 7 rows: position 0 is type 4, positions 1
            // to 5 are type 3 and position 6 is type 2.
            if (position == 0) {
                return 4;
            } else if (position == getItemCount() - 1) {
                return 2;
            } else {
                return 3;
            }
        }

        public FrameViewHolder createFrameViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 4) {
                View morePanel = LayoutInflater.from(parent.getContext()).inflate(R.layout.meitu_frames__goto_materialcenter, parent, false);
                FrameViewHolder holder = new FrameViewHolder(morePanel, clickListener);
                holder.newMaterialIcon = (ImageView) morePanel.findViewById(R.id.has_new_materials);
                // Each newly created header holder becomes the fragment's badge view, so
                // refreshNewMaterialsIndicator acts on the latest header.
                newMaterialsIndicator = holder.newMaterialIcon;
                return holder;
            } else if (viewType == 2) {
                View managePanel = LayoutInflater.from(parent.getContext()).inflate(R.layout.meitu_frames__material_manage, parent, false);
                return new FrameViewHolder(managePanel, clickListener);
            } else {
                View materialItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.meitu_frames__material_item, parent, false);
                FrameViewHolder holder = new FrameViewHolder(materialItem, clickListener);

                holder.selectedIcon = (ImageView) materialItem.findViewById(R.id.view_selected);
                holder.frameIcon = (ImageView) materialItem.findViewById(R.id.iv_frame_icon);
                holder.downloadProgress = (CircleProgressBar) materialItem.findViewById(R.id.download_progress_view);
                // Progress ring styling is set once per holder at creation, not on each bind.
                holder.downloadProgress.setSurroundingPathColor(Color.parseColor("#FD4965"));
                holder.downloadProgress.setSurroundingPathType(2);
                holder.downloadAvailable = materialItem.findViewById(R.id.iv_download_available);
                holder.statusBar = (ImageView) materialItem.findViewById(R.id.iv_status_bar);
                holder.colorChooser = (ImageView) materialItem.findViewById(R.id.iv_color_chooser);

                // Binding later calls show with either the download icon or the progress ring, or
                // with null when neither applies.
                holder.uiWrapper = new SubViewAnimator(holder.toString());
                holder.uiWrapper.wrapUi(R.id.iv_download_available, holder.downloadAvailable)
                        .wrapUi(R.id.download_progress_view, holder.downloadProgress);
                return holder;
            }
        }

        public void onBindViewHolder(FrameViewHolder holder, int position) {
            super.onBindHolder(holder, position);

            if (holder.itemView != null)
                holder.itemView.setTag(position);

            // Header and manage rows skip material binding; only the header needs its badge set
            // from categoryStates.
            if (getItemViewType(position) != 3) {
                if (getItemViewType(position) == 4 && holder.newMaterialIcon != null) {
                    Integer state = categoryStates.get(getMaterialPresenter().getCategory().getCategoryId());
                    holder.newMaterialIcon.setVisibility(state != null && state > 0 ? View.VISIBLE : View.INVISIBLE);
                }
                return;
            }

            // The material index is the position minus the header count; for example, with a
            // header count of 1, position 1 reads material 0.
            PatchedWorldEntity entity = (PatchedWorldEntity) getMaterials().get(position - getHeaderCount());
            if (holder.itemView != null)
                holder.itemView.setTag(R.id.tag_material_show_materialid, entity.getMaterialId());
            if (holder.selectedIcon != null) {
                // The selection mark mirrors the item view's selected state, which this method
                // reads but never sets.
                if (holder.itemView != null && holder.itemView.isSelected()) {
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedIcon.setVisibility(View.INVISIBLE);
                }
            }

            if (holder.colorChooser != null) {
                // The same id that opens the color panel in handleMaterialSelection. Other ids
                // clear the image because holders are reused.
                if (entity.getMaterialId() == 10099000L) {
                    holder.colorChooser.setImageResource(R.drawable.meitu_embellish__ic_color_chooser);
                    holder.colorChooser.setVisibility(View.VISIBLE);
                } else {
                    holder.colorChooser.setImageDrawable(null);
                    holder.colorChooser.setVisibility(View.INVISIBLE);
                }
            }

            if (holder.statusBar != null) {
                boolean visible = false;
                if (position != 0) {
                    // A default-type material gets the new tag only when isNew, and a time-limited
                    // one always gets the limit tag. Every other case hides the bar with GONE.
                    switch (entity.getMaterialType()) {
                        case MaterialEntity.TYPE_DEFAULT:
                            if (entity.isNew()) {
                                holder.statusBar.setBackgroundResource(R.drawable.material_new);
                                visible = true;
                            }
                            break;
                        case MaterialEntity.TYPE_TIME_LIMIT:
                            holder.statusBar.setBackgroundResource(R.drawable.material_limit);
                            visible = true;
                            break;
                    }
                }
                if (visible) {
                    holder.statusBar.setVisibility(View.VISIBLE);
                } else {
                    holder.statusBar.setVisibility(View.GONE);
                }
            }

            if (holder.uiWrapper != null && holder.downloadProgress != null) {
                // Local or downloaded materials hide both indicators. Deleted, not-downloaded and
                // paused materials show the download icon, and downloading shows the ring at its
                // current progress. Other statuses leave the wrapper as it was.
                if (entity.isOnline() && entity.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                    switch (entity.getDownloadStatus()) {
                        case DownloadEntity.DOWNLOAD_STATUS_DELETED:
                        case DownloadEntity.DOWNLOAD_STATUS_UN_DOWNLOAD:
                        case DownloadEntity.DOWNLOAD_STATUS_PAUSE:
                            holder.uiWrapper.show(holder.downloadAvailable);
                            break;
                        case DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING:
                            holder.downloadProgress.setProgress(entity.getDownloadProgress());
                            holder.uiWrapper.show(holder.downloadProgress);
                            break;
                    }
                } else {
                    holder.uiWrapper.show(null);
                }
            }

            if (holder.frameIcon != null) {
                // Loads the material's preview into the icon, passing defaultThumb along with it.
                loadPreview(holder.frameIcon, entity, defaultThumb);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Both bind entry points funnel into the FrameViewHolder overload, which relies on
            // every holder having been built by createFrameViewHolder.
            onBindViewHolder((FrameViewHolder) viewHolder, position);
        }

        @Override
        public void onBindHolder(BaseRecyclerViewHolder holder, int position) {
            onBindViewHolder((FrameViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFrameViewHolder(parent, viewType);
        }

    }
}
