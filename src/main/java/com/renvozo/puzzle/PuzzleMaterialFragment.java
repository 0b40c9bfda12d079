/*
 * Shows the free-layout puzzle's background materials in a horizontal list and applies the tapped
 * one to the puzzle. In onViewCreated the host activity supplies the event listener, preview
 * controller and puzzle controller. onCreateView builds the list and stores it in
 * materialViewModel.detailRecyclerView, which the category actions, the adapter's click handler
 * and ResetAdapterRunnable all read back. The adapter puts a material-center entry and a
 * user-picture entry before the materials and a material-manager entry after them.
 * newMaterialCount drives the badge on the first entry: onCategoryNewCount sets it, and opening
 * the material center clears it.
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
import com.renvozo.library.uxkit.util.recyclerViewUtil.MTLinearLayoutManager;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.BaseRecyclerViewHolder;
import com.renvozo.library.uxkit.util.hud.fade.SubViewAnimator;
import com.renvozo.library.uxkit.widget.CircleProgressBar;
import com.renvozo.meitupic.bridge.MaterialRouter;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzleBackgroundEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzleFreeEntity;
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
import com.renvozo.puzzle.material.MaterialEntityFactory;
import com.renvozo.puzzle.toolbar.ScrollToolbarController;
import com.mt.mtxx.mtxx.res.R;

import java.util.List;

/**
 * 拼图素材Fragment
 */
public class PuzzleMaterialFragment extends MaterialBaseFragment implements View.OnClickListener {

    /**
     * Host callbacks. This stays null when the context does not implement the interface;
     * selectMaterial then does nothing, and isEnabled in the selection filter returns true.
     */
    private PuzzleFragmentsController.PuzzleEventListener listener;
    /**
     * Taken from ActivityPuzzle. While it is null, canHandleClick rejects every list click.
     */
    private PuzzlePreviewController previewController;
    /**
     * Number of pictures chosen for the puzzle, read from the arguments in onCreate. It defaults
     * to 1 and sizes the entity built by selectMaterial.
     */
    private int pictureCount;
    /**
     * New-material count reported for the free-background category. Above zero, it makes the badge
     * on the material-center entry at position 0 visible.
     */
    private int newMaterialCount;
    /**
     * Thumbnail passed to loadPreview for every material row, loaded once in onCreate from the
     * application context.
     */
    private Drawable defaultThumb;
    /**
     * Puzzle controller taken from ActivityPuzzle alongside the preview controller.
     */
    private PuzzleFragmentsController host;
    /**
     * Latest free-layout entity built by selectMaterial; each successful selection replaces it.
     */
    private NewPuzzleFreeEntity puzzleEntity;

    /**
     * Packs the configuration into arguments: no sub-category list UI, the free-background
     * sub-module as the involved one, the template, poster and joint sub-modules excluded, nothing
     * selected on init, and the picture count that onCreate reads back.
     */
    public static PuzzleMaterialFragment newInstance(final int selectedPictures) {
        PuzzleMaterialFragment fragment = new PuzzleMaterialFragment();
        Bundle args = new Bundle();
        args.putBoolean("boolean_arg_key_has_subcategory_list_ui", false);
        args.putLong("long_arg_key_involved_sub_module", SubModule.NEW_PUZZLE_FREE_BACKGROUND.getSubModuleId());
        // 自由拼图模式中不能显示海报/拼接/模版入口素材
        args.putLongArray("long_arg_key_exclusive_sub_modules",
                new long[]{
                        SubModule.NEW_PUZZLE_TEMPLATE.getSubModuleId(),
                        SubModule.NEW_PUZZLE_POSTER.getSubModuleId(),
                        SubModule.NEW_PUZZLE_JOINT.getSubModuleId()
                });
        args.putBoolean("arg_key_initial_visibility_independent", true);
        args.putLong("arg_key_initial_selected_subcategory_id", Category.NEW_PUZZLE_FREE_BACKGROUND.getDefaultSubCategoryId());
        args.putInt("key_puzzle_selected_picture_number", selectedPictures);
        args.putBoolean("arg_key_select_nothing_on_init", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the host only while attached. A context that is neither a PuzzleEventListener nor
        // an ActivityPuzzle leaves the matching fields null.
        if (isAdded()) {
            final Context context = getContext();
            if (context instanceof PuzzleFragmentsController.PuzzleEventListener) {
                listener = (PuzzleFragmentsController.PuzzleEventListener) context;
            }
            if (context instanceof ActivityPuzzle) {
                ActivityPuzzle activity = (ActivityPuzzle) context;
                previewController = activity.getPreviewController();
                host = activity.getPuzzleController();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultThumb = ContextCompat.getDrawable(BaseApplication.getApplication(), R.drawable.meitu_puzzle__puzzle_default_thumb);
        // Expects the arguments set by newInstance. Without them getArguments() returns null and
        // the next line throws.
        Bundle bundle = getArguments();
        pictureCount = bundle.getInt("key_puzzle_selected_picture_number", 1); //默认1张图

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.meitu_puzzle__fragment_materials_selector, container, false);
        // 初始化列表
        RecyclerView list = (RecyclerView) root.findViewById(R.id.puzzle_list_view);
        // Shared handle to the list. toggleCategory, expandCategory, the click listener and
        // ResetAdapterRunnable all reach the adapter through this field, so it has to be set
        // before any of them run.
        materialViewModel.detailRecyclerView = list;
        list.setItemViewCacheSize(1);
        // Turns off change animations, so the notifyItemChanged(0) calls that refresh the badge
        // rebind the entry in place instead of cross-fading it.
        if (list.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) list.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        MTLinearLayoutManager manager = new MTLinearLayoutManager(getActivity());
        // Entries are laid out in one horizontal strip.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        manager.setDistanceFactor(500.0F);
        list.setLayoutManager(manager);
        View collapseEntry = root.findViewById(R.id.rl_drawer);
        // The drawer entry gets DrawerClickListener, which calls toggleCategory on this fragment's
        // category actions to open the material center.
        collapseEntry.setOnClickListener(DrawerClickListener.create(this));
        // Ties the icon's fade and the drawer entry's scale to scrolling of this list; attach()
        // hooks the built controller onto it.
        final ScrollToolbarController controller = new ScrollToolbarController.Builder(list)
                .setFadeView(root.findViewById(R.id.iv_icon))
                .setScaleView(collapseEntry)
                .setDuration(300)
                .setScaleRatio(1.5384616F)
                .setStartOffsetDp(6)
                .setEndOffsetDp(80)
                .setHideOffsetDp(30)
                .build();
        controller.attach();
        return root;
    }

    @Override
    public void onCategoryNewCount(final Category category, final int count) {
        // Only the free-background category touches the badge. The count is stored before the
        // rebind of position 0 is posted, so the rebind reads the new value.
        super.onCategoryNewCount(category, count);
        if (category.equals(Category.NEW_PUZZLE_FREE_BACKGROUND)) {
            newMaterialCount = count;
            runOnUi(ResetAdapterRunnable.create(PuzzleMaterialFragment.this));
        }
    }

    @Override
    public MaterialActionListener createActionListener() {
        return new EmptyListener() {
            @Override
            public void applyMaterial(final MaterialEntity entity) {
                EventReporter.reportEventWithParam(AnalyticsEvents.materialdownloadentrance, "下载入口-拼图", "单个素材选择栏");
            }

            @Override
            public void collapseCategoryEntry(final Category category) {
                EventReporter.reportEventWithParam(AnalyticsEvents.materialTypeclick, "按钮点击", "自由");
            }

            @Override
            public void releaseCategory(final Category category) {
                EventReporter.reportEventWithParam(AnalyticsEvents.ptFtmoresource, "更多素材点击", "自由");
            }
        };
    }

    /**
     * 应用素材
     * 素材被点击后的回调
     */
    public boolean selectMaterial(MaterialEntity entity) {
        // Returns true only when a listener is attached and entity is non-null. Each such call
        // builds a fresh free-layout entity sized to pictureCount and hands it to the listener
        // together with the tapped background.
        boolean hasChanged = false;
        if (listener != null && entity != null) {
            // 按图片数生成自由拼图实体
            puzzleEntity = MaterialEntityFactory.createFreeEntity(pictureCount);
            // Throws ClassCastException if entity is not a NewPuzzleBackgroundEntity.
            listener.onBackgroundApplied(puzzleEntity, (NewPuzzleBackgroundEntity) entity, false);
            EventReporter.reportEventWithParam(AnalyticsEvents.ptTry, "素材ID", String.valueOf(entity.getMaterialId()));
            hasChanged = true;
        }
        return hasChanged;
    }

    @Override
    public CategoryActionHandler createCategoryActions() {
        return new NullFilter() {

            @Override
            public boolean toggleCategory(final Category category, final long subCategoryId) {
                boolean result = false;
                if (getValidActivity() == null) {
                    return false;
                }
                // The request is scoped to the given category's id and the free-background
                // sub-module. The subCategoryId argument does not feed into it.
                Intent intent = new Intent();
                intent.putExtra("source", false);
                intent.putExtra("typeId", category.getCategoryId());
                intent.putExtra("extra_title", getString(R.string.sub_module_puzzle_frame_freedom_name));
                intent.putExtra("intent_extra_request_more_material", true);
                intent.putExtra("intent_extra_sub_module_id", SubModule.NEW_PUZZLE_FREE_BACKGROUND.getSubModuleId());
                intent.putExtra("key_enter_from_value_for_statistics", 65537);
                intent.putExtra("key_enter_from_value_for_show_type", 1);
                // Clears the count and rebinds position 0 before leaving, so the badge is hidden
                // on return. The adapter check covers a list that has not been filled yet.
                newMaterialCount = 0;
                if (materialViewModel.detailRecyclerView.getAdapter() != null) {
                    materialViewModel.detailRecyclerView.getAdapter().notifyItemChanged(0);
                }
                // Launches for a result with request code 237. If the router reports failure, only
                // a toast is shown and the method still returns true.
                if (!MaterialRouter.startMaterialsViewForResult(PuzzleMaterialFragment.this, intent, 237)) {
                    Toast.makeText(getContext(), "素材中心模块不存在", Toast.LENGTH_SHORT).show();
                }
                result = true;
                return result;
            }

            @Override
            public boolean expandCategory(final Category category, final long subCategoryId) {
                boolean result = false;
                if (getValidActivity() == null) {
                    return false;
                }
                // Opens the material manager only when the adapter holds at least one online
                // material that is already downloaded. With no adapter, no material list or no
                // such item, it shows a toast and returns false.
                final MaterialAdapter materialAdapter = (MaterialAdapter) materialViewModel.detailRecyclerView.getAdapter();
                boolean hasItems = false;
                if (materialAdapter != null && materialAdapter.getMaterials() != null) {
                    for (Object item : materialAdapter.getMaterials()) {
                        MaterialEntity material = (MaterialEntity) item;
                        if (material.isOnline() && material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                            hasItems = true;
                            break;
                        }
                    }
                }
                if (!hasItems) {
                    ToastUtils.show(BaseApplication.getApplication(), BaseApplication.getApplication().getString(R.string.material_manager_no_material_toast));
                } else {
                    // The category id is turned into a string and parsed back to a long for the
                    // extra. If parsing throws, the exception is logged and typeId is left out of
                    // the intent.
                    String scheme = String.valueOf(Category.NEW_PUZZLE_FREE_BACKGROUND.getCategoryId());
                    if (!TextUtils.isEmpty(scheme)) {
                        final Intent intent = new Intent();
                        intent.putExtra("fromMaterialCenter", false);
                        try {
                            intent.putExtra("typeId", Long.parseLong(scheme));
                        } catch (Exception e) {
                            Debug.printException(e);
                        }
                        intent.putExtra("key_enter_from_value_for_statistics", 65537);
                        // Request code 238 marks this launch. A routing failure only shows a
                        // toast, and result is still set to true below.
                        if (!MaterialRouter.startMaterialManagerForResult(PuzzleMaterialFragment.this, intent, 238)) {
                            Toast.makeText(getContext(), "素材中心模块不存在", Toast.LENGTH_SHORT).show();
                        }
                    }
                    result = true;
                }
                return result;
            }
        };
    }

    @Override
    public MaterialAdapter createSubCategoryAdapter(final SubCategoryEntity subCategory, final int columnsCount) {
        // Each sub-category gets the puzzle adapter below, with its three extra entries around the
        // material rows.
        return new PuzzleMaterialAdapter(subCategory, columnsCount);
    }

    @Override
    public SubCategoryAdapter createListAdapter(final List<SubCategoryEntity> subCategories, final int columnsCount) {
        return new MaterialListAdapter(subCategories, columnsCount);
    }

    @Override
    public MaterialChecker createSelectionFilter() {
        // Gates selection. isEnabled defers to the listener's onMaterialSelected and allows
        // everything when no listener is attached. isMaterialEnabled runs selectMaterial, so
        // checking a material also applies it to the puzzle.
        return new DefaultChecker() {
            @Override
            public boolean isEnabled() {
                return listener == null || listener.onMaterialSelected(PuzzleMaterialFragment.this);
            }

            @Override
            public boolean isMaterialEnabled(final MaterialEntity material) {
                return selectMaterial(material);
            }
        };
    }

    @Override
    public MaterialSelector createMaterialPresenter() {
        // getDefaultCategoryId returns the free-background category's default sub-category id.
        // getDefaultSubCategoryIdFor returns one fixed id whatever categoryId is passed.
        return new MaterialSelector(this) {
            @Override
            public long getDefaultCategoryId() {
                return Category.NEW_PUZZLE_FREE_BACKGROUND.getDefaultSubCategoryId();
            }

            @Override
            public long getDefaultSubCategoryIdFor(final long categoryId) {
                return 3003000001L;
            }
        };
    }

    @Override
    public void onClick(final View v) {
        // Toggles the free-background category with the presenter's default id as subCategoryId.
        // It then calls releaseCategory(null); the override in createActionListener ignores its
        // argument and only reports an analytics event.
        if (v.getId() == R.id.rl_drawer) {
            getCategoryActions().toggleCategory(Category.NEW_PUZZLE_FREE_BACKGROUND, getMaterialPresenter().getDefaultCategoryId());
            getActionListener().releaseCategory(null);
        }
    }

    /**
     * Holds the views of any entry type. Only the fields filled in onCreateViewHolder for that
     * type are non-null: newBadge only for type 4, and the selection mark, preview, status bar and
     * download views only for type 3.
     */
    private static class MaterialViewHolder extends BaseRecyclerViewHolder {

        ImageView frameIcon;
        ImageView downloadIcon;
        ImageView statusBar;
        SubViewAnimator downloadWrapper;
        CircleProgressBar progressBar;
        ImageView selectedIcon;
        ImageView newBadge;

        MaterialViewHolder(final View itemView, final View.OnClickListener listener) {
            super(itemView, listener);
        }
    }

    /**
     * Orders the list as follows: position 0 is the material-center entry (type 4), position 1 the
     * user-picture entry (type 6), the last position the material-manager entry (type 2), and
     * material rows (type 3) fill the positions in between.
     */
    private class PuzzleMaterialAdapter extends MaterialAdapter<MaterialViewHolder> {

        private PuzzleMaterialAdapter(final SubCategoryEntity subCategory, final int columnsCount) {
            super(subCategory, columnsCount);
        }

        // 额外的三项：素材中心入口、选择用户图片、素材管理
        @Override
        public int getItemCount() {
            // Adds the three entries to the base count. For example, a base count of 5 gives 8
            // positions, with 0, 1 and 7 special and 2 to 6 material rows; a base count of 0 still
            // gives the three entries at 0, 1 and 2.
            return super.getItemCount() + 3;
        }

        @Override
        public int getItemViewType(final int position) {
            // The checks run in order, so position 0 is type 4 even when it is also the last
            // position. With three items, position 2 is the last and gets type 2 rather than 3.
            return position == 0 ? 4 : position == 1 ? 6 : position == getItemCount() - 1 ? 2 : 3;
        }

        @Override
        public MaterialViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            MaterialViewHolder holder;
            View view;
            // Every holder gets clickListener. Only material rows look up the selection mark,
            // preview, progress ring and status bar.
            if (viewType == 4) {
                view = View.inflate(parent.getContext(), R.layout.meitu_puzzle__goto_materialcenter, null);
                holder = new MaterialViewHolder(view, clickListener);
                holder.newBadge = (ImageView) view.findViewById(R.id.has_new_materials);
            } else if (viewType == 2) {
                view = View.inflate(parent.getContext(), R.layout.meitu_puzzle__material_manage, null);
                holder = new MaterialViewHolder(view, clickListener);
            } else if (viewType == 6) {
                view = View.inflate(parent.getContext(), R.layout.meitu_puzzle__choose_user_pic, null);
                holder = new MaterialViewHolder(view, clickListener);
            } else {
                view = View.inflate(parent.getContext(), R.layout.meitu_puzzle__material_item, null);
                holder = new MaterialViewHolder(view, clickListener);
                holder.selectedIcon = (ImageView) view.findViewById(R.id.view_selected);
                holder.frameIcon = (ImageView) view.findViewById(R.id.iv_frame_icon);
                holder.progressBar = (CircleProgressBar) view.findViewById(R.id.download_progress_view);
                holder.progressBar.setSurroundingPathColor(Color.parseColor("#578fff"));
                holder.progressBar.setSurroundingPathType(2);
                holder.downloadIcon = (ImageView) view.findViewById(R.id.iv_download_available);
                holder.statusBar = (ImageView) view.findViewById(R.id.iv_status_bar);
                // Groups the download icon and progress ring under one animator, keyed by the
                // holder's string form. onBindViewHolder then switches between them through
                // show().
                holder.downloadWrapper = new SubViewAnimator(holder.toString());
                holder.downloadWrapper.wrapUi(R.id.iv_download_available, holder.downloadIcon).wrapUi(R.id.download_progress_view, holder.progressBar);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final MaterialViewHolder holder, final int position) {
            // Base binding runs first, then the position tag is set. The branches below only touch
            // views that exist for the bound type.
            onBindHolder(holder, position);
            holder.itemView.setTag(position);
            if (getItemViewType(position) == 3) {
                // Subtracting getHeaderCount() maps the adapter position to an index into
                // getMaterials(). The cast requires free-background entities in that list.
                int itemPosition = position - getHeaderCount();
                final NewPuzzleBackgroundEntity material = (NewPuzzleBackgroundEntity) getMaterials().get(itemPosition);
                if (holder.itemView != null) {
                    holder.itemView.setTag(R.id.tag_material_show_materialid, material.getMaterialId());
                }
                // The check mark follows the item view's selected state as it stands after
                // onBindHolder.
                if (holder.itemView.isSelected()) {
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedIcon.setVisibility(View.INVISIBLE);
                }
                // Chooses the status tag: "new" only for default-type materials flagged new,
                // "limit" for every time-limited material, and none for recommended or other
                // types.
                boolean badgeNeeded = false;
                if (position != 0) {
                    switch (material.getMaterialType()) {
                        case MaterialEntity.TYPE_RECOMMEND:
                            break;
                        case MaterialEntity.TYPE_DEFAULT:
                            if (material.isNew()) {
                                holder.statusBar.setBackgroundResource(R.drawable.material_new);
                                badgeNeeded = true;
                            }
                            break;
                        case MaterialEntity.TYPE_TIME_LIMIT:
                            holder.statusBar.setBackgroundResource(R.drawable.material_limit);
                            badgeNeeded = true;
                            break;
                        default:
                            break;
                    }
                }
                // Hidden explicitly when no tag applies, because a recycled holder may still carry
                // a previous row's tag.
                if (badgeNeeded) {
                    holder.statusBar.setVisibility(View.VISIBLE);
                } else {
                    holder.statusBar.setVisibility(View.GONE);
                }
                // Local or already downloaded materials pass null to show(). Deleted, undownloaded
                // or paused ones get the download icon, and downloading ones get the ring set to
                // the current progress. Any other status leaves the wrapper as it was.
                if (!material.isOnline()
                        || material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                    holder.downloadWrapper.show(null);
                } else {
                    switch (material.getDownloadStatus()) {
                        case DownloadEntity.DOWNLOAD_STATUS_DELETED:
                        case DownloadEntity.DOWNLOAD_STATUS_UN_DOWNLOAD:
                        case DownloadEntity.DOWNLOAD_STATUS_PAUSE:
                            holder.downloadWrapper.show(holder.downloadIcon);
                            break;
                        case DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING:
                            holder.progressBar.setProgress(material.getDownloadProgress());
                            holder.downloadWrapper.show(holder.progressBar);
                            break;
                        default:
                            break;
                    }
                }
                // Loads the preview into frameIcon, passing defaultThumb along.
                loadPreview(holder.frameIcon, material, defaultThumb);
            } else if (getItemViewType(position) == 4) {
                if (holder.newBadge != null) {
                    // The badge shows while newMaterialCount is above zero. INVISIBLE keeps its
                    // space in the layout.
                    holder.newBadge.setVisibility(newMaterialCount > 0 ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }

        /**
         * Handed to every holder created in onCreateViewHolder.
         */
        private View.OnClickListener clickListener = new MaterialItemClickListener() {

            @Override
            public boolean canHandleClick(final View v) {
                // Clicks are refused without a preview controller or while it is processing.
                return previewController != null && !previewController.isProcessing();
            }

            @Override
            public void updateItemView(final View v, final int position, final MaterialAdapter adapter, final boolean playClickSound) {
                // Dispatches on the tapped position's type. Material rows, the material-center
                // entry and the user-picture entry each get a step here; the material-manager
                // entry gets none.
                if (adapter != null) {
                    if (adapter.getItemViewType(position) == 3) {
                        // Applies the presenter's current selection rather than the tapped row's
                        // data. It does so only when that material is local or downloaded and
                        // playClickSound is true.
                        NewPuzzleBackgroundEntity material = (NewPuzzleBackgroundEntity) getMaterialPresenter().getSelectedMaterial();
                        if (material != null
                                && (!material.isOnline()
                                || material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED)
                                && playClickSound) {
                            selectMaterial(material);
                        }
                    } else if (adapter.getItemViewType(position) == 4) {
                        // Hides the badge on this view only. newMaterialCount is not changed here,
                        // so a later rebind of position 0 shows the badge again while the count is
                        // above zero.
                        MaterialViewHolder holder = (MaterialViewHolder) materialViewModel.detailRecyclerView.getChildViewHolder(v);
                        if (holder.newBadge.getVisibility() == View.VISIBLE) {
                            //跳转素材中心后前台临时抹掉红点
                            holder.newBadge.setVisibility(View.GONE);
                        }
                    } else if (adapter.getItemViewType(position) == 6) {
                        if (listener != null) {
                            // The user-picture entry clears the puzzle through the host listener.
                            listener.onPuzzleCleared();
                        }
                    }
                }
            }
        };
    }
}
