/*
 * Shows a horizontal list of joint-style puzzle materials and passes the chosen one to the hosting
 * activity. newInstance packs the sub module, the excluded sub modules and the picture count into
 * arguments, and onCreate reads the count back. onViewCreated then takes the event listener,
 * preview controller and host from the context. The base class gets its parts from the create
 * methods here: an adapter that puts a material center entry in front and a manage item at the
 * end, category actions that open the material center or the manager, and a selection filter that
 * routes picks through selectMaterial. newMaterialCount is shared by onCategoryNewCount,
 * toggleCategory and the adapter's bind, and it drives the entry's NEW mark.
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
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.BaseRecyclerViewHolder;
import com.renvozo.library.uxkit.util.recyclerViewUtil.MTLinearLayoutManager;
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

/**
 * <code>PuzzleJointMaterialFragment</code>类用于拼图素材的选择
 */
public class PuzzleJointMaterialFragment extends MaterialBaseFragment implements View.OnClickListener {
    /**
     * 被选择的图片数量, 通过{@link Bundle}传递
     */
    private int selectedPictureNumber;
    /**
     * 选择素材后的通知
     */
    private PuzzleFragmentsController.PuzzleEventListener listener;

    /**
     * 用于显示WORLD效果的预览控制器
     */
    private PuzzlePreviewController previewController;

    /**
     * Set in onViewCreated only when the context is an ActivityPuzzle; for any other context it
     * stays null.
     */
    private PuzzleFragmentsController host;

    /**
     * The new-material count last reported for the joint category by onCategoryNewCount.
     * toggleCategory resets it to 0, and onBindViewHolder reads it to show or hide the NEW mark on
     * the first item.
     */
    private int newMaterialCount;

    /**
     * 默认缩略图, 加载预览图时使用
     */
    private Drawable defaultThumb;

    /**
     * 新建实例
     *
     * @param selectedPictureNumber 选择的图片数量
     * @return 返回{@link PuzzleJointMaterialFragment}的实例
     */
    public static PuzzleJointMaterialFragment newInstance(int selectedPictureNumber) {
        PuzzleJointMaterialFragment fragment = new PuzzleJointMaterialFragment();

        Bundle args = new Bundle();
        // The argument keys are strings read by the base fragment. The list has no subcategory
        // list UI, belongs to the joint sub module, and excludes the template, free background and
        // poster sub modules.
        args.putBoolean("boolean_arg_key_has_subcategory_list_ui", false);
        args.putLong("long_arg_key_involved_sub_module", SubModule.NEW_PUZZLE_JOINT.getSubModuleId());
        args.putLongArray("long_arg_key_exclusive_sub_modules",
                new long[]{
                        SubModule.NEW_PUZZLE_TEMPLATE.getSubModuleId(),
                        SubModule.NEW_PUZZLE_FREE_BACKGROUND.getSubModuleId(),
                        SubModule.NEW_PUZZLE_POSTER.getSubModuleId()
                }
        );
        // Sets the independent initial visibility flag and starts at the joint category's default
        // subcategory. It stores the picture count that onCreate reads back and sets the
        // select-nothing-on-init flag.
        args.putBoolean("arg_key_initial_visibility_independent", true);
        args.putLong("arg_key_initial_selected_subcategory_id", Category.NEW_PUZZLE_JOINT.getDefaultSubCategoryId());
        args.putInt("key_puzzle_selected_picture_number", selectedPictureNumber);
        args.putBoolean("arg_key_select_nothing_on_init", true);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If the fragment is no longer added, listener, previewController and host stay null. Each
        // user handles that case: selectMaterial returns false, canHandleClick returns false, and
        // isEnabled returns true.
        if (!isAdded()) {
            return;
        }

        Context context = getContext();
        // The context may fill either role, both or neither; a role it lacks leaves the matching
        // field null.
        if (context instanceof PuzzleFragmentsController.PuzzleEventListener) {
            listener = (PuzzleFragmentsController.PuzzleEventListener) context;
        }

        // The preview controller and host both come from ActivityPuzzle, so both are set together
        // or neither is.
        if (context instanceof ActivityPuzzle) {
            previewController = ((ActivityPuzzle) context).getPreviewController();
            host = ((ActivityPuzzle) context).getPuzzleController();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded from the application context each time the fragment is created, then handed to
        // loadPreview as the placeholder for every material item.
        defaultThumb = ContextCompat.getDrawable(BaseApplication.getApplication(), R.drawable.meitu_puzzle__puzzle_default_thumb);
        // getArguments() must be non-null here, which holds when the fragment came from
        // newInstance. The count falls back to 1 when the key is absent.
        selectedPictureNumber = getArguments().getInt("key_puzzle_selected_picture_number", 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meitu_puzzle__fragment_materials_selector, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.puzzle_list_view);
        // Stored on the shared view model so that notifyMaterialCenterEntryChanged, expandCategory
        // and the item click listener can reach the list and its adapter.
        materialViewModel.detailRecyclerView = recyclerView;
        recyclerView.setItemViewCacheSize(1);
        // Change animations are turned off so that notifyItemChanged(0) redraws the entry in place
        // without the default change cross-fade.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        MTLinearLayoutManager manager = new MTLinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        manager.setDistanceFactor(500.0f);

        recyclerView.setLayoutManager(manager);

        View drawer = view.findViewById(R.id.rl_drawer);
        // Drawer clicks go through JointDrawerClickListener to onDrawerClick, not through this
        // fragment's onClick.
        drawer.setOnClickListener(JointDrawerClickListener.create(this));

        // Links the list's scrolling to a fade of iv_icon and a 1.5384616 scale of the drawer,
        // with the start, end and hide offsets given in dp.
        new ScrollToolbarController.Builder(recyclerView)
                .setFadeView(view.findViewById(R.id.iv_icon))
                .setScaleView(drawer)
                .setDuration(300)
                .setScaleRatio(1.5384616f)
                .setStartOffsetDp(6)
                .setEndOffsetDp(80)
                .setHideOffsetDp(30)
                .build()
                .attach();

        return view;
    }

    /**
     * 点击抽屉入口时, 切换到当前分类的默认子分类
     */
    static void onDrawerClick(PuzzleJointMaterialFragment fragment, View view) {
        // Takes the presenter's current category and passes its default subcategory id. The
        // toggleCategory built in createCategoryActions ignores that id and opens the material
        // center instead.
        final Category category = fragment.getMaterialPresenter().getCategory();
        fragment.getCategoryActions().toggleCategory(category, category.getDefaultSubCategoryId());
    }

    @Override
    public void onCategoryNewCount(Category category, int count) {
        super.onCategoryNewCount(category, count);

        // Only the joint category updates the NEW mark; counts for any other category go to super
        // alone.
        if (category.equals(Category.NEW_PUZZLE_JOINT)) {
            /*
             更新"NEW"标志使之与实际新素材的数量一致
              */
            newMaterialCount = count;
            // The refresh is posted through runOnUi, and notifyMaterialCenterEntryChanged skips it
            // when there is no list or adapter yet. In that case the count is kept in
            // newMaterialCount and shown on the next bind.
            runOnUi(NotifyAdapterTask.create(this));
        }
    }

    /**
     * 刷新列表第一项(素材中心入口)的"NEW"标志
     */
    static void notifyMaterialCenterEntryChanged(PuzzleJointMaterialFragment fragment) {
        // Position 0 is always the material center entry in PuzzleMaterialAdapter, so rebinding it
        // applies the current newMaterialCount to the NEW mark. toggleCategory also calls this
        // directly after resetting the count.
        if (fragment.materialViewModel.detailRecyclerView != null
                && fragment.materialViewModel.detailRecyclerView.getAdapter() != null) {
            fragment.materialViewModel.detailRecyclerView.getAdapter().notifyItemChanged(0);
        }
    }

    /**
     * 将选中的拼图素材通知给监听者
     */
    public boolean selectMaterial(MaterialEntity material) {
        // Returns false and neither notifies nor reports when the listener is null or no material
        // is given. Otherwise the material is cast to PatchedWorldEntity for the listener, and an
        // analytics event carries its id as a string.
        if (listener != null && material != null) {
            listener.onPatchedWorldSelected((PatchedWorldEntity) material);
            EventReporter.reportEventWithParam(AnalyticsEvents.ptTry,"素材ID", String.valueOf(material.getMaterialId()));
            return true;
        }

        return false;
    }


    @Override
    public MaterialActionListener createActionListener() {
        // Only three callbacks are overridden, and each just reports one analytics event; all
        // others keep EmptyListener's behaviour.
        return new EmptyListener() {
            @Override
            public void applyMaterial(MaterialEntity material) {
                EventReporter.reportEventWithParam(AnalyticsEvents.materialdownloadentrance,"下载入口-拼图", "单个素材选择栏");
            }

            @Override
            public void collapseCategoryEntry(Category category) {
                EventReporter.reportEventWithParam(AnalyticsEvents.materialTypeclick,"按钮点击", "拼接");
            }

            @Override
            public void releaseCategory(Category category) {
                EventReporter.reportEventWithParam(AnalyticsEvents.ptFtmoresource,"更多素材点击", "拼接");
            }
        };
    }

    @Override
    public CategoryActionHandler createCategoryActions() {
        // Two overrides: toggleCategory opens the material center, and expandCategory opens the
        // material manager.
        return new NullFilter() {
            @Override
            public boolean toggleCategory(Category category, long subCategoryId) {
                // Without a valid activity it returns false before touching anything, so the count
                // and the NEW mark are kept.
                if (getValidActivity() == null) {
                    return false;
                }

                // to more
                Intent intent = new Intent();
                // The extras give the material center the category id, a title string and the
                // joint sub module. The statistics and show-type values are passed on as given.
                intent.putExtra("source", false);
                intent.putExtra("typeId", category.getCategoryId());
                intent.putExtra("extra_title", getString(R.string.sub_module_puzzle_frame_joint_name));
                intent.putExtra("intent_extra_request_more_material", true);
                intent.putExtra("intent_extra_sub_module_id", SubModule.NEW_PUZZLE_JOINT.getSubModuleId());
                intent.putExtra("key_enter_from_value_for_statistics", 65537);
                intent.putExtra("key_enter_from_value_for_show_type", 1);
                // The count is cleared and the entry rebound before the launch, so the NEW mark
                // turns INVISIBLE even when the router fails. Example: a count of 3 becomes 0, and
                // the mark hides on the next bind.
                newMaterialCount = 0;
                notifyMaterialCenterEntryChanged(PuzzleJointMaterialFragment.this);
                // If the router reports failure, a short toast is shown; in both cases the method
                // returns true.
                if (!MaterialRouter.startMaterialsViewForResult(PuzzleJointMaterialFragment.this, intent, 237)) {
                    Toast.makeText(getContext(), "素材中心模块不存在", Toast.LENGTH_SHORT).show();
                }

                return true;
            }

            @Override
            public boolean expandCategory(Category category, long subCategoryId) {
                // Same valid-activity guard as toggleCategory: without an activity it returns
                // false and shows no toast.
                if (getValidActivity() == null) {
                    return false;
                }

                // Casts the list's adapter to MaterialAdapter, as PuzzleMaterialAdapter is one.
                // detailRecyclerView must already have been set in onCreateView.
                MaterialAdapter adapter = (MaterialAdapter) materialViewModel.detailRecyclerView.getAdapter();
                boolean hasDownloaded = false; // 提示用户无素材可管理Toast
                if (adapter != null && adapter.getMaterials() != null) {
                    // Stops at the first online material whose status is downloaded; materials
                    // that are not online never count. Example: two offline items and one online
                    // item still downloading leave hasDownloaded false, so the toast shows and
                    // false is returned.
                    for (Object item : adapter.getMaterials()) {
                        MaterialEntity material = (MaterialEntity) item;
                        if (material.isOnline() && material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                            hasDownloaded = true;
                            break;
                        }
                    }
                }
                if (!hasDownloaded) {
                    ToastUtils.showToast(BaseApplication.getApplication(), BaseApplication.getApplication().getString(R.string.material_manager_no_material_toast));
                    return false;
                }

                // go manage
                Intent intent = new Intent();
                // The joint category id is turned into a string and parsed back into a long for
                // typeId. If parsing fails, the exception is logged and the extra is left out, but
                // the manager is still launched.
                final String categoryId = String.valueOf(Category.NEW_PUZZLE_JOINT.getCategoryId());
                if (!TextUtils.isEmpty(categoryId)) {
                    intent.putExtra("fromMaterialCenter", false);
                    try {
                        intent.putExtra("typeId", Long.parseLong(categoryId));
                    } catch (Exception e) {
                        Debug.logException(e);
                    }
                    intent.putExtra("key_enter_from_value_for_statistics", 65537);
                    // On router failure the same toast is shown as for the material center; the
                    // method still returns true.
                    if (!MaterialRouter.startMaterialManagerForResult(PuzzleJointMaterialFragment.this, intent, 238)) {
                        Toast.makeText(getContext(), "素材中心模块不存在", Toast.LENGTH_SHORT).show();
                    }
                }

                return true;
            }
        };
    }

    @Override
    public MaterialAdapter createSubCategoryAdapter(SubCategoryEntity subcategory, int subCategoryIndex) {
        // Each subcategory gets its own PuzzleMaterialAdapter, built from the subcategory and the
        // int that comes with it.
        return new PuzzleMaterialAdapter(subcategory, subCategoryIndex);
    }

    @Override
    public SubCategoryAdapter createListAdapter(List<SubCategoryEntity> data, int maxDisplayCount) {
        return new MaterialListAdapter(data, maxDisplayCount);
    }

    @Override
    public MaterialChecker createSelectionFilter() {
        // isEnabled is true when there is no listener; otherwise the listener decides, given this
        // fragment.
        return new DefaultChecker() {
            @Override
            public boolean isEnabled() {
                return listener == null || listener.onMaterialSelected(PuzzleJointMaterialFragment.this);
            }

            @Override
            public boolean isMaterialEnabled(MaterialEntity material) {
                // Enabling a material also selects it: selectMaterial notifies the listener and
                // reports analytics, and it returns true only when both the listener and the
                // material are non-null.
                return selectMaterial(material);
            }
        };
    }

    @Override
    public MaterialSelector createMaterialPresenter() {
        // getDefaultCategoryId returns the joint category's default subcategory id, which onClick
        // passes on to toggleCategory. getDefaultSubCategoryIdFor returns one fixed id whatever
        // category id it gets.
        return new MaterialSelector(this) {
            @Override
            public long getDefaultCategoryId() {
                return Category.NEW_PUZZLE_JOINT.getDefaultSubCategoryId();
            }

            @Override
            public long getDefaultSubCategoryIdFor(long categoryId) {
                return 3004000003L;
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Acts only for the rl_drawer id. The joint category and the presenter's default id go to
        // toggleCategory. releaseCategory(null) then only reports the more-materials event,
        // because that override ignores its argument.
        if (v.getId() == R.id.rl_drawer) {
            Category category = Category.NEW_PUZZLE_JOINT;

            getCategoryActions().toggleCategory(category, getMaterialPresenter().getDefaultCategoryId());

            getActionListener().releaseCategory(null);
        }
    }

    /**
     * Material items (type 3) fill the image, progress, status and wrapper fields. The entry (type
     * 4) fills only newMark, and the manage item (type 2) fills none, so any field not set for its
     * type stays null.
     */
    private static class MaterialViewHolder extends BaseRecyclerViewHolder {

        ImageView selectedMark;
        ImageView frameIcon;
        CircleProgressBar downloadProgress;
        ImageView downloadAvailable;
        /**
         * 素材状态栏(NEW、限时)
         */
        ImageView statusBar;
        /**
         * Built per material holder over the download icon and the progress ring; onBindViewHolder
         * shows one of them, or calls show(null) when no download indicator applies.
         */
        SubViewAnimator downloadWrapper;
        /**
         * 素材中心入口的new标签
         */
        ImageView newMark;

        MaterialViewHolder(View view, View.OnClickListener onItemClickListener) {
            super(view, onItemClickListener);
        }
    }

    /**
     * 拼接素材列表的{@link RecyclerView}适配器,
     * 在{@link #createSubCategoryAdapter(SubCategoryEntity, int)}中被返回
     */
    private class PuzzleMaterialAdapter extends MaterialAdapter<MaterialViewHolder> {
        /**
         * One listener is shared by every holder this adapter creates. Clicks are handled only
         * when a preview controller exists and is not busy processing.
         */
        private View.OnClickListener clickListener = new MaterialItemClickListener() {

            @Override
            public boolean canHandleClick(View v) {
                return previewController != null && !previewController.isProcessing();
            }

            @Override
            public void updateItemView(View v, int position, MaterialAdapter adapter, boolean isDoubleClick) {
                if (adapter != null) {
                    // Acts on the presenter's selected material, not on the tapped position. That
                    // material must be not online, or online and downloaded. A double click passes
                    // it to selectMaterial, and a single click shows the editable area in the
                    // preview.
                    if (adapter.getItemViewType(position) == 3) {
                        PatchedWorldEntity selectedMaterial = (PatchedWorldEntity) getMaterialPresenter().getSelectedMaterial();
                        if (selectedMaterial != null && (!selectedMaterial.isOnline() || (selectedMaterial.isOnline() && selectedMaterial.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED))) {
                            if (isDoubleClick) {
                                selectMaterial(selectedMaterial);
                            } else if (previewController != null) {
                                previewController.showPatchedWorldEditableArea();
                            }
                        }
                    } else if (adapter.getItemViewType(position) == 4) {
                        // Tapping the entry hides its NEW mark on the view only. newMaterialCount is
                        // not changed here, so a later rebind shows the mark again while the count
                        // is above 0.
                        MaterialViewHolder holder = (MaterialViewHolder) materialViewModel.detailRecyclerView.getChildViewHolder(v);
                        if (holder.newMark.getVisibility() == View.VISIBLE) {
                            holder.newMark.setVisibility(View.GONE);
                        }
                    }
                }
            }
        };

        PuzzleMaterialAdapter(SubCategoryEntity subCategory, int maxDisplayCount) {
            super(subCategory, maxDisplayCount);
        }

        @Override
        public int getItemCount() {
            // Adds 2 for the entry at the front and the manage item at the end. Example: 5
            // materials give 7 items, with the entry at 0, materials at 1 to 5 and manage at 6.
            return super.getItemCount() + 2;
        }

        /**
         * 4 ==> 第一项, 素材中心入口
         * 2 ==> 最后一项, 素材管理
         * 3 ==> 其余为素材
         */
        @Override
        public int getItemViewType(int position) {
            // With no materials the count is 2, so position 0 is the entry and position 1 is the
            // manage item, and type 3 never occurs.
            return position == 0 ? 4 :
                    (position == getItemCount() - 1 ? 2 : 3);
        }

        @Override
        public MaterialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MaterialViewHolder holder;
            if (viewType == 4) {
                // Each type inflates its own layout with no parent. Only the entry looks up
                // newMark, which onBindViewHolder null-checks before use.
                View view = View.inflate(parent.getContext(), R.layout.meitu_puzzle__goto_materialcenter, null);
                holder = new MaterialViewHolder(view, clickListener);
                holder.newMark = (ImageView) view.findViewById(R.id.has_new_materials);
            } else if (viewType == 2) {
                View view = View.inflate(parent.getContext(), R.layout.meitu_puzzle__material_manage, null);
                holder = new MaterialViewHolder(view, clickListener);
            } else {
                View view = View.inflate(parent.getContext(), R.layout.meitu_puzzle__material_item, null);
                holder = new MaterialViewHolder(view, clickListener);

                holder.selectedMark = (ImageView) view.findViewById(R.id.view_selected);
                holder.frameIcon = (ImageView) view.findViewById(R.id.iv_frame_icon);
                holder.downloadProgress = (CircleProgressBar) view.findViewById(R.id.download_progress_view);
                // The progress ring's path colour and type are set once per holder, so later binds
                // only update the progress.
                holder.downloadProgress.setSurroundingPathColor(Color.parseColor("#578fff"));
                holder.downloadProgress.setSurroundingPathType(2);
                holder.downloadAvailable = (ImageView) view.findViewById(R.id.iv_download_available);
                holder.statusBar = (ImageView) view.findViewById(R.id.iv_status_bar);

                // The wrapper is keyed by the holder's toString and registers the download icon
                // and the progress ring by their view ids, so show() can switch between them.
                holder.downloadWrapper = new SubViewAnimator(holder.toString());
                holder.downloadWrapper.wrapUi(R.id.iv_download_available, holder.downloadAvailable)
                        .wrapUi(R.id.download_progress_view, holder.downloadProgress);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(MaterialViewHolder holder, int position) {
            onBindHolder(holder, position);

            // Every item type gets its adapter position as the view's tag, and material items also
            // get their id under a separate tag key.
            holder.itemView.setTag(position);

            if (getItemViewType(position) == 3) {

                // The material index is the position minus the header count from the base adapter.
                final PatchedWorldEntity material = (PatchedWorldEntity) getMaterials().get(position - getHeaderCount());
                holder.itemView.setTag(R.id.tag_material_show_materialid, material.getMaterialId());

                // The selected mark follows the item view's selected state and uses INVISIBLE, not
                // GONE, when unselected.
                if (holder.itemView.isSelected()) {
                    holder.selectedMark.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedMark.setVisibility(View.INVISIBLE);
                }

                // 设置素材状态栏
                boolean isSetStatusBar = false;
                // A type 3 item never sits at position 0, so the switch always runs here.
                // Recommended items get no bar, default items get the NEW bar only when isNew, and
                // time-limited items always get the limit bar.
                if (position != 0) {//素材商店/素材管理
                    switch (material.getMaterialType()) {
                        case MaterialEntity.TYPE_RECOMMEND:
                            isSetStatusBar = false;
                            break;

                        case MaterialEntity.TYPE_DEFAULT:
                            if (material.isNew()) {
                                holder.statusBar.setBackgroundResource(R.drawable.material_new);
                                isSetStatusBar = true;
                            }
                            break;

                        case MaterialEntity.TYPE_TIME_LIMIT:
                            holder.statusBar.setBackgroundResource(R.drawable.material_limit);
                            isSetStatusBar = true;
                            break;

                        default:
                            break;
                    }
                }
                // Visibility is set on every bind because holders are reused; without this, a
                // recycled view could keep the previous item's bar.
                if (isSetStatusBar) {
                    holder.statusBar.setVisibility(View.VISIBLE);
                } else {
                    holder.statusBar.setVisibility(View.GONE);
                }


                // Only online items that are not downloaded get an indicator. Deleted,
                // not-downloaded or paused items show the download icon, and a downloading item
                // shows its progress. Any other status leaves the wrapper as it was, while
                // downloaded or non-online items call show(null).
                if (material.isOnline() && material.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                    switch (material.getDownloadStatus()) {
                        case DownloadEntity.DOWNLOAD_STATUS_DELETED:
                        case DownloadEntity.DOWNLOAD_STATUS_UN_DOWNLOAD:
                        case DownloadEntity.DOWNLOAD_STATUS_PAUSE:
                            holder.downloadWrapper.show(holder.downloadAvailable);
                            break;

                        case DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING:
                            holder.downloadProgress.setProgress(material.getDownloadProgress());
                            holder.downloadWrapper.show(holder.downloadProgress);
                            break;

                        default:
                            break;
                    }
                } else {
                    holder.downloadWrapper.show(null);
                }

                // defaultThumb is passed so that frameIcon has a placeholder while the preview
                // loads.
                loadPreview(holder.frameIcon, material, defaultThumb);
            } else if (getItemViewType(position) == 4) {
                // item(拼图) new
                if (holder.newMark != null) {
                    // The mark shows whenever newMaterialCount is above 0. INVISIBLE rather than
                    // GONE keeps its layout space, so the entry's size does not change when the
                    // mark hides.
                    holder.newMark.setVisibility(newMaterialCount > 0 ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }

}
