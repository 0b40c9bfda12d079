/*
 * Shows a horizontal strip of poster materials for the puzzle editor and reports the chosen one to
 * the host activity. The fragment gets its poster category from the selected picture count, and it
 * plugs its own adapter, selector, checker and category actions into the material framework it
 * extends. onCreate reads the count, onCreateView builds the list, and onViewCreated takes the
 * event listener and preview controller from the host. Clicks on list items go through the checker
 * to applyMaterial. The first and last list entries open the material center and the material
 * manager for results, and newMaterialCount drives the badge on the first entry.
 */
package com.renvozo.puzzle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.renvozo.analytics.EventReporter;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.util.hud.fade.SubViewAnimator;
import com.renvozo.library.uxkit.util.recyclerViewUtil.MTLinearLayoutManager;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.BaseRecyclerViewHolder;
import com.renvozo.library.uxkit.widget.CircleProgressBar;
import com.renvozo.meitupic.bridge.MaterialRouter;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.PatchedWorldEntity;
import com.renvozo.meitupic.materialcenter.download.MaterialAdapter;
import com.renvozo.meitupic.materialcenter.download.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.download.MaterialSelector;
import com.renvozo.meitupic.materialcenter.download.SubCategoryAdapter;
import com.renvozo.meitupic.materialcenter.contract.MaterialChecker;
import com.renvozo.meitupic.materialcenter.defaults.DefaultChecker;
import com.renvozo.meitupic.materialcenter.defaults.EmptyListener;
import com.renvozo.meitupic.materialcenter.defaults.MaterialListAdapter;
import com.renvozo.meitupic.materialcenter.defaults.NullFilter;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.puzzle.core.PuzzleFragmentsController;
import com.renvozo.puzzle.core.PuzzlePreviewController;
import com.renvozo.puzzle.toolbar.ScrollToolbarController;
import com.mt.mtxx.mtxx.res.R;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class PuzzlePosterMaterialFragment extends MaterialBaseFragment implements View.OnClickListener {

    /**
     * puzzle事件
     */
    private PuzzleFragmentsController.PuzzleEventListener listener;

    /**
     * preview预览
     */
    private PuzzlePreviewController previewController;

    /**
     * The picture count passed to newInstance, defaulting to 1. It builds the category id both as
     * the string "301"+n and as 3010+n; for n = 4 both give 3014.
     */
    private int pictureNumber;
    /**
     * Placeholder image that loadPreview uses while a material thumbnail is loading.
     */
    private Drawable defaultThumb;
    /**
     * Number of new materials reported for this fragment's category; position 0 shows its badge
     * only while this is above zero.
     */
    private int newMaterialCount;

    /**
     * Builds the fragment with the argument bundle the base fragment reads. It uses the poster
     * sub-module, lists three other puzzle sub-modules as exclusive, selects nothing on init, and
     * sets the initial subcategory from the category id "301"+selectedNumber (for 3, category
     * 3013).
     */
    public static PuzzlePosterMaterialFragment newInstance(int selectedNumber) {
        final PuzzlePosterMaterialFragment fragment = new PuzzlePosterMaterialFragment();
        final Bundle args = new Bundle();
        args.putBoolean("boolean_arg_key_has_subcategory_list_ui", false);
        args.putLong("long_arg_key_involved_sub_module", SubModule.NEW_PUZZLE_POSTER.getSubModuleId());
        args.putLongArray("long_arg_key_exclusive_sub_modules",
                              new long[]{SubModule.NEW_PUZZLE_TEMPLATE.getSubModuleId(),
                                         SubModule.NEW_PUZZLE_FREE_BACKGROUND.getSubModuleId(),
                                         SubModule.NEW_PUZZLE_JOINT.getSubModuleId()});
        args.putBoolean("arg_key_initial_visibility_independent", true);
        args.putLong("arg_key_initial_selected_subcategory_id",
                         Category.getCategory(Long.parseLong("301" + selectedNumber)).getDefaultSubCategoryId());
        args.putInt("key_puzzle_selected_picture_number", selectedNumber);
        args.putBoolean("arg_key_select_nothing_on_init", true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs after onCreateView. Listener and preview controller are only bound while attached with
     * a context; otherwise they stay null.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        if (isAdded() && context != null) {
            if (context instanceof PuzzleFragmentsController.PuzzleEventListener) {
                listener = (PuzzleFragmentsController.PuzzleEventListener)context;
            }
            if (context instanceof ActivityPuzzle) {
                previewController = ((ActivityPuzzle)context).getPreviewController();
            }
        }
    }

    /**
     * Needs the arguments from newInstance, since getArguments() is read without a null check. The
     * thumbnail comes from the application context so it does not depend on an attached activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultThumb = ContextCompat.getDrawable(BaseApplication.getApplication(), R.drawable.meitu_puzzle__puzzle_default_thumb);
        pictureNumber = getArguments().getInt("key_puzzle_selected_picture_number", 1);
    }

    /**
     * Assigns materialViewModel.detailRecyclerView, which later category actions dereference
     * directly, so this must run before them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootLayout = inflater.inflate(R.layout.meitu_puzzle__fragment_materials_selector, container, false);
        final RecyclerView recyclerView = (RecyclerView)rootLayout.findViewById(R.id.puzzle_list_view);
        materialViewModel.detailRecyclerView = recyclerView;
        recyclerView.setItemViewCacheSize(1);
        // Turns off change animations so the notifyItemChanged(0) calls that refresh the badge
        // redraw in place instead of cross-fading.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        final MTLinearLayoutManager layoutManager = new MTLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setDistanceFactor(500f);
        recyclerView.setLayoutManager(layoutManager);

        // Tapping the drawer toggles the presenter's current category at its default subcategory,
        // which goes to the toggleCategory defined in createCategoryActions.
        final View drawerLayout = rootLayout.findViewById(R.id.rl_drawer);
        drawerLayout.setOnClickListener(v -> {
            Category category = getMaterialPresenter().getCategory();
            getCategoryActions().toggleCategory(category, category.getDefaultSubCategoryId());
        });

        // Attaches to the list so the icon view fades and the drawer view scales as the list
        // scrolls, with the offsets given here in dp.
        new ScrollToolbarController.Builder(recyclerView)
                .setFadeView(rootLayout.findViewById(R.id.iv_icon))
                .setScaleView(drawerLayout)
                .setDuration(300)
                .setScaleRatio(1.5384616f)
                .setStartOffsetDp(6)
                .setEndOffsetDp(80)
                .setHideOffsetDp(30)
                .build()
                .attach();
        return rootLayout;
    }

    /**
     * Ignores counts for any category other than 3010+pictureNumber. For a match it stores the
     * count and posts a redraw of position 0, after checking that the list and its adapter exist,
     * so bindItem can show or hide the badge.
     */
    @Override
    public void onCategoryNewCount(Category category, int newCount) {
        super.onCategoryNewCount(category, newCount);
        if (category.getCategoryId() == pictureNumber + 3010) {
            newMaterialCount = newCount;
            runOnUi(() -> {
                if (materialViewModel.detailRecyclerView != null && materialViewModel.detailRecyclerView.getAdapter() != null) {
                    materialViewModel.detailRecyclerView.getAdapter().notifyItemChanged(0);
                }
            });
        }
    }

    /**
     * Sends the material to the listener as a PatchedWorldEntity, so callers must pass that type.
     * It also reports a try event with the material id. It returns false, doing nothing, when
     * there is no listener or no material, and the selection checker uses that result.
     */
    public boolean applyMaterial(MaterialEntity material) {
        Debug.log("material", "## apply " + getClass().getSimpleName());
        boolean invoked = false;
        if (listener != null && material != null) {
            listener.onPatchedWorldSelected((PatchedWorldEntity)material);
            EventReporter.reportEventWithParam(AnalyticsEvents.ptTry, "素材ID", String.valueOf(material.getMaterialId()));
            invoked = true;
        }
        return invoked;
    }

    /**
     * Overrides only three callbacks of EmptyListener, and each one just reports an analytics
     * event; all other callbacks keep the EmptyListener behavior.
     */
    @Override
    public MaterialActionListener createActionListener() {
        return new EmptyListener() {
            @Override
            public void applyMaterial(MaterialEntity material) {
                EventReporter.reportEventWithParam(AnalyticsEvents.materialdownloadentrance, "下载入口-拼图", "单个素材选择栏");
            }

            @Override
            public void collapseCategoryEntry(Category category) {
                EventReporter.reportEventWithParam(AnalyticsEvents.materialTypeclick, "按钮点击", "海报");
            }

            @Override
            public void releaseCategory(Category category) {
                EventReporter.reportEventWithParam(AnalyticsEvents.ptFtmoresource, "更多素材点击", "海报");
            }
        };
    }

    /**
     * Both actions do something only while getValidActivity() is non-null; otherwise they return
     * false.
     */
    @Override
    public CategoryActionHandler createCategoryActions() {
        return new NullFilter() {
            @Override
            public boolean toggleCategory(Category category, long defaultSubCategoryId) {
                boolean handled = false;
                if (PuzzlePosterMaterialFragment.this.getValidActivity() != null) {
                    final Intent intent = new Intent();
                    intent.putExtra("source", false);
                    intent.putExtra("typeId", category.getCategoryId());
                    int title = R.string.sub_module_puzzle_frame_poster_name;
                    intent.putExtra("extra_title", getString(title));
                    intent.putExtra("intent_extra_request_more_material", true);
                    intent.putExtra("intent_extra_sub_module_id", SubModule.NEW_PUZZLE_POSTER.getSubModuleId());
                    intent.putExtra("key_enter_from_value_for_statistics", 65537);
                    intent.putExtra("key_enter_from_value_for_show_type", 1);
                    intent.putExtra("intent_extra_use_scrollable_tab", false);
                    intent.putExtra("intent_extra_show_specific_category_only", true);

                    // The new-material count is reset before the material center opens, so
                    // position 0, whose badge reads this count, is reset too. The adapter may
                    // not be set yet, so it is checked first.
                    newMaterialCount = 0;
                    if (materialViewModel.detailRecyclerView.getAdapter() != null) {
                        materialViewModel.detailRecyclerView.getAdapter().notifyItemChanged(0);
                    }
                    if (!MaterialRouter.startMaterialsViewForResult(PuzzlePosterMaterialFragment.this,
                                                                    intent,
                                                                    237)) {
                        Toast.makeText(getContext(), "素材中心模块不存在", Toast.LENGTH_SHORT).show();
                    }
                    handled = true;
                }
                return handled;
            }

            // Opens the material manager under request code 238, but only when the adapter holds
            // at least one online material that is already downloaded. Otherwise it shows a toast
            // and returns false.
            @Override
            public boolean expandCategory(Category category, long defaultSubCategoryId) {
                boolean handled = false;
                if (PuzzlePosterMaterialFragment.this.getValidActivity() != null) {
                    //是否有可用素材
                    MaterialAdapter<?> adapter = (MaterialAdapter<?>)materialViewModel.detailRecyclerView.getAdapter();
                    boolean hasMaterial = false;
                    if (adapter != null && adapter.getMaterials() != null) {
                        for (MaterialEntity material : adapter.getMaterials()) {
                            if (material.isOnline() && material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                                hasMaterial = true;
                                break;
                            }
                        }
                    }

                    if (!hasMaterial) {
                        ToastUtils.show(BaseApplication.getApplication(),
                                         BaseApplication.getApplication().getString(R.string.material_manager_no_material_toast));
                    } else {
                        // typeId is parsed from "301"+pictureNumber; if parsing throws, the
                        // exception is logged and the intent is sent without typeId.
                        final Intent intent = new Intent();
                        final String value = "301" + pictureNumber;
                        if (!TextUtils.isEmpty(value)) {
                            intent.putExtra("fromMaterialCenter", false);
                            try {
                                intent.putExtra("typeId", Long.parseLong(value));
                            } catch (Exception e) {
                                Debug.logException(e);
                            }
                            intent.putExtra("key_enter_from_value_for_statistics", 65537);
                            if (!MaterialRouter.startMaterialManagerForResult(PuzzlePosterMaterialFragment.this,
                                                                              intent,
                                                                              238)) {
                                Toast.makeText(getContext(), "素材中心模块不存在", Toast.LENGTH_SHORT).show();
                            }
                        }
                        handled = true;
                    }
                }
                return handled;
            }

        };
    }

    /**
     * Supplies the framework's default subcategory list adapter.
     */
    @Override
    public SubCategoryAdapter createListAdapter(List<SubCategoryEntity> subCategories, int subModuleId) {
        return new MaterialListAdapter(subCategories, subModuleId);
    }

    /**
     * Each subcategory gets a PuzzleMaterialAdapter, which adds the new-material and manage
     * entries around the materials.
     */
    @Override
    public MaterialAdapter createSubCategoryAdapter(SubCategoryEntity subCategory, int subModuleId) {
        return new PuzzleMaterialAdapter(subCategory, subModuleId);
    }

    /**
     * isEnabled passes when there is no listener or when the listener accepts this fragment.
     * isMaterialEnabled calls applyMaterial, so checking a material also applies it and reports
     * it, and a null material or missing listener marks it as not enabled.
     */
    @Override
    public MaterialChecker createSelectionFilter() {
        return new DefaultChecker() {
            @Override
            public boolean isEnabled() {
                return listener == null || listener.onMaterialSelected(PuzzlePosterMaterialFragment.this);
            }

            @Override
            public boolean isMaterialEnabled(MaterialEntity material) {
                return applyMaterial(material);
            }
        };
    }

    /**
     * getDefaultCategoryId returns the default subcategory id of category "301"+pictureNumber.
     */
    @Override
    public MaterialSelector createMaterialPresenter() {
        return new MaterialSelector(this) {
            @Override
            public long getDefaultCategoryId() {
                return Category.getCategory(Long.parseLong("301" + pictureNumber)).getDefaultSubCategoryId();
            }

            // Compares categoryId with the default subcategory ids of the nine poster categories
            // and returns a fixed id for each one; any other value gives 0.
            @Override
            public long getDefaultSubCategoryIdFor(long categoryId) {
                if (categoryId == Category.NEW_PUZZLE_POSTER_1.getDefaultSubCategoryId()) {
                    return 3011000042L;
                } else if (categoryId == Category.NEW_PUZZLE_POSTER_2.getDefaultSubCategoryId()) {
                    return 3012000007L;
                } else if (categoryId == Category.NEW_PUZZLE_POSTER_3.getDefaultSubCategoryId()) {
                    return 3013000056L;
                } else if (categoryId == Category.NEW_PUZZLE_POSTER_4.getDefaultSubCategoryId()) {
                    return 3014000077L;
                } else if (categoryId == Category.NEW_PUZZLE_POSTER_5.getDefaultSubCategoryId()) {
                    return 3015000068L;
                } else if (categoryId == Category.NEW_PUZZLE_POSTER_6.getDefaultSubCategoryId()) {
                    return 3016000017L;
                } else if (categoryId == Category.NEW_PUZZLE_POSTER_7.getDefaultSubCategoryId()) {
                    return 3017000031L;
                } else if (categoryId == Category.NEW_PUZZLE_POSTER_8.getDefaultSubCategoryId()) {
                    return 3018000034L;
                } else if (categoryId == Category.NEW_PUZZLE_POSTER_9.getDefaultSubCategoryId()) {
                    return 3019000072L;
                }
                return 0;
            }
        };
    }

    /**
     * For the drawer id it toggles the category for the current picture count and then reports a
     * more-materials click through releaseCategory(null).
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_drawer) {
            getCategoryActions()
                    .toggleCategory(Category.getCategory(Long.parseLong("301" + pictureNumber)),
                                        getMaterialPresenter().getDefaultCategoryId());
            getActionListener().releaseCategory(null);
        }
    }

    /**
     * Which fields are filled depends on the view type. The new-material entry sets only
     * newMaterialsBadge, the manage entry sets none, and material entries set all the rest, so the
     * others stay null.
     */
    private static class MaterialViewHolder extends BaseRecyclerViewHolder {
        ImageView selectedView;
        ImageView downloadAvailableView;
        ImageView frameIcon;
        CircleProgressBar downloadProgressView;
        SubViewAnimator downloadWrapper;
        ImageView newMaterialsBadge;
        ImageView statusBarView;

        MaterialViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView, listener);
        }
    }

    /**
     * Wraps the base material list with one extra entry at each end. For 3 materials the count is
     * 5: position 0 is the new-material entry, 1 to 3 are materials, and 4 is manage.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private class PuzzleMaterialAdapter extends MaterialAdapter {

        private static final int TYPE_SELECT_ITEM = 3;
        private static final int TYPE_MANAGE = 2;
        private static final int TYPE_NEW_MATERIAL = 4;

        PuzzleMaterialAdapter(SubCategoryEntity subCategory, int subModuleId) {
            super(subCategory, subModuleId);
        }

        @Override
        public int getItemCount() {
            return super.getItemCount() + 2;// 首尾各多一个item
        }

        @Override
        public int getItemViewType(int position) {
            // The first and last checks must come in this order: with an empty material list the
            // count is 2, so position 0 is new-material and position 1 is manage.
            return position == 0 ? TYPE_NEW_MATERIAL : position == getItemCount() - 1 ? TYPE_MANAGE : TYPE_SELECT_ITEM;
        }

        /**
         * Shared by every holder this adapter creates, whatever its view type.
         */
        private View.OnClickListener itemClickListener = new MaterialItemClickListener() {
            @Override
            public boolean canHandleClick(View view) {
                // Clicks are dropped while the preview is processing, or when there is no preview
                // controller at all.
                return previewController != null && !previewController.isProcessing();
            }

            @Override
            public void updateItemView(View view,
                                       int position,
                                       MaterialAdapter adapter,
                                       boolean selectHasChanged) {
                if (adapter != null) {
                    if (adapter.getItemViewType(position) == TYPE_SELECT_ITEM) {
                        // Acts on the presenter's selected material, not on the clicked position,
                        // and only when that material is local or already downloaded. A new
                        // selection is applied; clicking the same one again shows the preview's
                        // editable area.
                        final PatchedWorldEntity material = (PatchedWorldEntity)getMaterialPresenter().getSelectedMaterial();
                        if (material != null && (!material.isOnline() || material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED)) {
                            if (selectHasChanged) {
                                applyMaterial(material);
                            } else {
                                if (previewController != null) {
                                    previewController.showPatchedWorldEditableArea();
                                }
                            }
                        }
                    } else if (adapter.getItemViewType(position) == TYPE_NEW_MATERIAL) {
                        // Clicking the new-material entry hides its badge at once; the next bind
                        // restores it from newMaterialCount.
                        final MaterialViewHolder holder = (MaterialViewHolder) materialViewModel.detailRecyclerView.getChildViewHolder(view);
                        if (holder.newMaterialsBadge.getVisibility() == View.VISIBLE){
                            holder.newMaterialsBadge.setVisibility(View.GONE);
                        }
                    }
                }
            }
        };

        /**
         * Both binding entry points below go to bindItem, so holders are built and bound the same
         * way whichever path the base class takes.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMaterialViewHolder(parent, viewType);
        }

        public MaterialViewHolder createMaterialViewHolder(ViewGroup parent, int viewType) {
            MaterialViewHolder holder;
            if (viewType == TYPE_NEW_MATERIAL) {
                // Inflated with no parent, so the item root's layout parameters are not resolved
                // against the RecyclerView.
                View v = View.inflate(parent.getContext(), R.layout.meitu_puzzle__goto_materialcenter, null);
                holder = new MaterialViewHolder(v, itemClickListener);
                holder.newMaterialsBadge = (ImageView)v.findViewById(R.id.has_new_materials);
            } else if (viewType == TYPE_MANAGE) {
                View v = View.inflate(parent.getContext(), R.layout.meitu_puzzle__material_manage, null);
                holder = new MaterialViewHolder(v, itemClickListener);
            } else {
                final View v = View.inflate(parent.getContext(), R.layout.meitu_puzzle__material_item, null);
                holder = new MaterialViewHolder(v, itemClickListener);
                holder.selectedView = (ImageView)v.findViewById(R.id.view_selected);
                holder.frameIcon = (ImageView)v.findViewById(R.id.iv_frame_icon);
                holder.downloadProgressView = (CircleProgressBar)v.findViewById(R.id.download_progress_view);
                holder.downloadProgressView.setSurroundingPathColor(Color.parseColor("#578fff"));
                holder.downloadProgressView.setSurroundingPathType(2);
                holder.downloadAvailableView = (ImageView)v.findViewById(R.id.iv_download_available);
                holder.statusBarView = (ImageView) v.findViewById(R.id.iv_status_bar);
                // The wrapper is keyed by the holder's toString() and manages the
                // download-available icon and the progress ring together, so at most one of them
                // is shown through show().
                holder.downloadWrapper = new SubViewAnimator(holder.toString());
                holder.downloadWrapper
                        .wrapUi(R.id.iv_download_available, holder.downloadAvailableView)
                        .wrapUi(R.id.download_progress_view, holder.downloadProgressView);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((MaterialViewHolder)holder, position);
        }

        @Override
        public void onBindHolder(BaseRecyclerViewHolder holder, int position) {
            bindItem((MaterialViewHolder)holder, position);
        }

        /**
         * Runs the base binding first and then tags the view with its adapter position. It then
         * fills in the badge for position 0, or the selection, status and download state for
         * material entries; the manage entry gets only the base binding.
         */
        public void bindItem(MaterialViewHolder holder, int position) {
            super.onBindHolder(holder, position);
            holder.itemView.setTag(position);
            if (getItemViewType(position) == TYPE_NEW_MATERIAL) {
                if (holder.newMaterialsBadge != null) {
                    // INVISIBLE rather than GONE keeps the badge's space in the layout while the
                    // count is zero.
                    holder.newMaterialsBadge.setVisibility(newMaterialCount > 0 ? View.VISIBLE : View.INVISIBLE);
                }
            } else if (getItemViewType(position) == TYPE_SELECT_ITEM) {
                // Material entries are shifted by the base adapter's header count to index into
                // getMaterials().
                final int index = position - getHeaderCount();
                final PatchedWorldEntity material = (PatchedWorldEntity)getMaterials().get(index);
                holder.itemView.setTag(R.id.tag_material_show_materialid, material.getMaterialId());

                // The selection marker follows the item view's selected state as it stands after
                // the base binding.
                if (holder.itemView.isSelected()) {
                    holder.selectedView.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedView.setVisibility(View.INVISIBLE);
                }

                // TYPE_DEFAULT gets the new drawable only when isNew() is true, TYPE_TIME_LIMIT
                // always gets the limit drawable, and recommended or other types get none; without
                // a drawable the status bar is hidden.
                boolean hasNewBadge = false;
                if (position != 0) {
                    switch (material.getMaterialType()) {
                        case MaterialEntity.TYPE_DEFAULT:
                            if (material.isNew()) {
                                holder.statusBarView.setBackgroundResource(R.drawable.material_new);
                                hasNewBadge = true;
                            }
                            break;
                        case MaterialEntity.TYPE_TIME_LIMIT:
                            holder.statusBarView.setBackgroundResource(R.drawable.material_limit);
                            hasNewBadge = true;
                            break;
                        case MaterialEntity.TYPE_RECOMMEND:
                        default:
                            break;
                    }
                }

                if (hasNewBadge) {
                    holder.statusBarView.setVisibility(View.VISIBLE);
                } else {
                    holder.statusBarView.setVisibility(View.GONE);
                }

                // An online material that is not yet downloaded shows the download icon when
                // deleted, not downloaded or paused, and shows the progress ring with its current
                // progress while downloading. Other statuses leave the wrapper as it was, and
                // local or downloaded materials show neither view.
                if (material.isOnline() && material.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                    switch (material.getDownloadStatus()) {
                        case DownloadEntity.DOWNLOAD_STATUS_DELETED:
                        case DownloadEntity.DOWNLOAD_STATUS_UN_DOWNLOAD:
                        case DownloadEntity.DOWNLOAD_STATUS_PAUSE:
                            holder.downloadWrapper.show(holder.downloadAvailableView);
                            break;
                        case DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING:
                            holder.downloadProgressView.setProgress(material.getDownloadProgress());
                            holder.downloadWrapper.show(holder.downloadProgressView);
                            break;
                        default:
                            break;
                    }
                } else {
                    holder.downloadWrapper.show(null);
                }
                // The thumbnail is loaded last, with defaultThumb as the fallback image.
                loadPreview(holder.frameIcon, material, defaultThumb);
            }
        }
    }
}
