/*
 * Displays the materials of one category, sub category, special topic or VIP package in a
 * RecyclerView and drives single and batch downloads for them. onCreate reads intent extras and
 * arguments to fix the sub module, the category and categoryKey, and initViews builds the list,
 * headers and status panels. setModuleData later supplies the entities, and applyLoadedData binds
 * them and calls refreshUi, which sets the download buttons. Clicks go through handleMaterialClick
 * or onRightNaviClick, with tryBatchDownload asking for confirmation on mobile data, while
 * download-status callbacks update items and the bottom status panel. The flags batchDownloading,
 * downloadInProgress, cancelled and batchFailed are shared with BatchDownloadTask, and static maps
 * keep batch state and scroll position per categoryKey across instances.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.account.IntValueHolder;
import com.renvozo.account.UserMemberInfo;
import com.renvozo.analytics.EventReporter;
import com.renvozo.debugpanel.Callback;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog.AlertDialogBuilder;
import com.renvozo.library.uxkit.util.handler.WeakReferenceHandler;
import com.renvozo.library.uxkit.util.preference.Option;
import com.renvozo.library.uxkit.widget.LoadingDialog;
import com.renvozo.library.uxkit.widget.TaskDialog;
import com.renvozo.meitupic.bridge.ModuleBridge;
import com.renvozo.meitupic.event.CategoryChangeEvent;
import com.renvozo.meitupic.event.MaterialPackageDownloadEvent;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.account.workflow.MemberInfoTask;
import com.renvozo.meitupic.framework.web.router.WebUrlRouter;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SpecialTopicEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;
import com.renvozo.meitupic.materialcenter.core.downloadservice.AbstractDownloadQueue;
import com.renvozo.meitupic.materialcenter.core.downloadservice.MaterialDownloadManager;
import com.renvozo.meitupic.materialcenter.core.common.LimitTipsConfig;
import com.renvozo.meitupic.materialcenter.download.ParcelableStateCache;
import com.renvozo.meitupic.materialcenter.download.TurnOnNotificationDialog;
import com.renvozo.meitupic.materialcenter.update.UpdateController;
import com.renvozo.meitupic.modularmaterialcenter.common.RecycleViewCacheFragment;
import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.layoutmanager.StaggeredSpanSizeAbleGridLayoutManager;
import com.renvozo.mtcommunity.widget.loadMore.BaseLoadMoreRecyclerView;
import com.renvozo.mtcommunity.widget.loadMore.LoadMoreListener;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.util.workflow.AbsTask;
import com.renvozo.util.workflow.TaskWorkFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the materials of one category, sub category or special topic and handles their download.
 */
public class FragmentMaterialShow extends MaterialListFragment implements View.OnClickListener, Callback,
        MaterialPreviewDialog.OnApplyListener {
    /**
     * Static, so it outlives this fragment. BatchDownloadTask stores true under categoryKey when a
     * batch starts; completion, cancel and the load-time re-check store false. onCreate reads it
     * back, so a recreated page keeps showing the batch as running.
     */
    static HashMap<String, Boolean> downloadStateMap = new HashMap<>();
    /**
     * Accumulated scrollY per categoryKey + subModuleId. It is saved in onDestroyView for showType
     * 1 and read by restoreListState to put the filter status bar back into the right visibility.
     */
    static final HashMap<String, Integer> scrollOffsets = new HashMap<>();
    /**
     * Tag values put on the download buttons by updateButtonState. handleButtonClick starts a
     * download only when the tag equals downloadableTag, so a button that shows the download text
     * but is tagged notDownloadableTag does nothing.
     */
    private static String downloadableTag = "can_download";
    private static String notDownloadableTag = "can_not_download";
    private static String isFromArtistKey = "is_from_artist";
    private ActivityMaterialsView.ToolbarRightController materialsListener;
    private MaterialCategoryTabs pageListener;
    private MaterialPreviewDialog downloadPopup;
    private Dialog confirmDialog;
    private RecyclerView.LayoutManager layoutManager;
    private int canDownloadColor;
    private int vipColor;
    private int notDownloadColor;
    private int downloadingColor;
    private int memberDownloadingColor;
    private String actionDownloadText;
    private String downloadingText;
    private String applyText;
    private String noVipDownloadText;
    /**
     * Created once by checkVipThenDownload and reused for later checks; onDestroy stops it.
     */
    private TaskWorkFlow accountTask;
    private MemberInfoTask accountWorkflow;
    /**
     * Set on each checkVipThenDownload call. When true, a confirmed VIP goes straight to the batch
     * download instead of just refreshing the member panel.
     */
    private boolean requireVip;
    private UpdateController wifiHintDialog;
    private UpdateController itemWifiHintDialog;
    private PreloadRecycleAdapter.ItemActionListener imageLoader;
    private CategoryEntityProvider moduleEntities;
    private SubModuleEntity subModuleEntity;
    protected SubModule subModule;
    private boolean isSpecialTopic;
    /**
     * True when the adapter reports its data ready after binding. refreshDownloadState clears the
     * "new" marks only while it is true and then resets it, so the marks are cleared once per
     * load.
     */
    private boolean needsRefresh;
    /**
     * Kept so that a state set before the views exist is applied by initViews; -1 matches no case
     * in setLoadState.
     */
    private int loadState = -1;
    private int enterFrom = 65536;
    /**
     * 0, 1 or 2, taken from the intent extras. 2 uses createAdapter and module-level data; 1 saves
     * and restores the list state and applies materials without drag mode; 0 and 1 clear "new"
     * marks by sub category or category.
     */
    private int showType;
    private TextView unnetworkText;
    public String downloadPath = null;
    private long categoryId = -1L;
    private boolean isVipSpecialTopic = false;
    private int pendingCount = 0;
    private int failedCount = 0;
    /**
     * Filled by the visitor in applyLoadedData when a restored batch state is re-checked.
     * scannedCount counts every visited material; notDownloadedCount counts those that are neither
     * waiting nor downloading.
     */
    private int notDownloadedCount = 0;
    private int scannedCount = 0;
    /**
     * Limits the filter-category "downloaded" notification to the first finished material of this
     * fragment; VIP packages are not limited by it.
     */
    private boolean filterDownloadNotified = false;
    /**
     * Starts from the stored per-sub-module option and becomes true once the user confirms a
     * mobile-data download. While true, single-item downloads on mobile data skip the confirmation
     * dialog.
     */
    private boolean allowNonWifi = false;
    /**
     * Package-private because BatchDownloadTask sets it. While true, the batch button stays
     * disabled (except on artist pages) and updateDownloadProgress keeps the panel up even with
     * nothing pending.
     */
    boolean batchDownloading = false;
    /**
     * Also set by BatchDownloadTask. While true, the scroll listener hides the status panel during
     * drags and flings and shows it again when the list stops.
     */
    boolean downloadInProgress = false;
    /**
     * Set when refreshDownloadState runs before the data is bound; setModuleData then replays
     * refreshData once.
     */
    private boolean pendingRefresh = false;
    /**
     * Records a showMemberPanel call made before the member layout exists, so initViews can show
     * the layout once it is found.
     */
    private boolean memberStatusPending = false;
    private boolean isArtistPage = false;
    private Animation showAnimation = null;
    private Animation hideAnimation = null;
    /**
     * A single reusable runnable. scheduleShowHide always removes it from the handler before
     * posting it again, so only the most recent delayed toggle runs.
     */
    private DelayedPanelToggle delayedPanelToggle = new DelayedPanelToggle();
    /**
     * Reused by handlePageDownloaded to hold the entries of the finished set that are still paused
     * or un-downloaded.
     */
    private final List<MaterialEntity> pendingMaterials = new LinkedList<>();

    long subModuleId;
    Category category;
    /**
     * -1 marks "no sub category"; only filter pages and VIP packages read a real value from the
     * intent.
     */
    long subCategoryId = -1L;
    /**
     * Category id and sub category id joined as text, e.g. 5 and 12 give "512", or just "5"
     * without a sub category. It stays null when the category id is -1, and then no batch state is
     * stored.
     */
    String categoryKey;
    /**
     * Receives message 3 from BatchDownloadTask and the delayed panel toggle, and reaches the
     * fragment through a weak reference.
     */
    Handler handler = new FragmentMessageHandler(this);
    MaterialListAdapter adapter;
    /**
     * Once true, updateDownloadingText leaves the failure text on the panel instead of overwriting
     * it with a count.
     */
    boolean batchFailed = false;
    BaseLoadMoreRecyclerView loadMoreRecyclerView;

    LoadingDialog loadingDialog;

    @Override
    public void setToolbarRightController(ActivityMaterialsView.ToolbarRightController listener) {
        materialsListener = listener;
    }

    @Override
    public void setPagerAdapter(MaterialCategoryTabs listener) {
        this.pageListener = listener;
    }

    /**
     * Stores the id, the statistics and show-type values and the artist flag. onCreate reads
     * typeId and the artist flag from these arguments, but takes the enter-from and show-type
     * values from the activity intent extras under the same keys.
     */
    public static FragmentMaterialShow newInstance(long categoryId, int enterFrom, int showType, boolean isFromArtist) {
        FragmentMaterialShow fragment = new FragmentMaterialShow();
        Bundle args = new Bundle();
        args.putLong("typeId", categoryId);
        args.putInt("key_enter_from_value_for_statistics", enterFrom);
        args.putInt("key_enter_from_value_for_show_type", showType);
        args.putBoolean(isFromArtistKey, isFromArtist);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getActivity().getIntent().getExtras();
        isVipSpecialTopic = bundle.getBoolean("intent_extra_is_vip_special_topic", false);
        subModuleId = bundle.getLong("intent_extra_sub_module_id");
        subModule = SubModule.getSubModule(subModuleId);
        // Filter pages and VIP packages read a sub category id and set canDelayUpdate to false,
        // which makes scheduleShowHide return at once, so the bottom status panel is never toggled
        // for them. Both fields are set before super.onCreate runs.
        if (subModule == SubModule.FILTER || isVipSpecialTopic) {
            // 特效需要subCategoryId，其他的需要categoryId
            subCategoryId = bundle.getLong("intent_extra_sub_category_id");
            canDelayUpdate = false;
        } else {
            canDelayUpdate = true;
        }

        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        Resources resources = getResources();
        canDownloadColor = resources.getColor(R.color.meitu_material_center__filter_can_download);
        vipColor = resources.getColor(R.color.color_fd4965);
        notDownloadColor = resources.getColor(R.color.meitu_material_center__filter_can_not_download);
        downloadingColor = resources.getColor(R.color.meitu_material_center__filter_downloading);
        memberDownloadingColor = resources.getColor(R.color.meitu_material_center__filter_downloading);
        actionDownloadText = getString(R.string.meitu_material_center__action_download);
        downloadingText = getString(R.string.meitu_material_center__action_downloading);
        applyText = getString(R.string.meitu_material_center__material_apply);
        noVipDownloadText = getString(R.string.meitu_material_center__member_no_vip_download);
        // A missing stored option means false, so the first mobile-data download asks for
        // confirmation.
        Option<Boolean> option = LimitTipsConfig.subModuleTips.get(subModule);
        allowNonWifi = option != null && option.getBooleanValue();
        enterFrom = bundle.getInt("key_enter_from_value_for_statistics", 65536);
        showType = bundle.getInt("key_enter_from_value_for_show_type", 0);
        final Bundle args = getArguments();
        if (args != null) {
            categoryId = getArguments().getLong("typeId");
            this.isArtistPage = args.getBoolean(isFromArtistKey, false);
        } else {
            // Without arguments the category falls back to NON_EXIST, which getCategory then
            // resolves.
            categoryId = Category.NON_EXIST.getCategoryId();
        }
        isSpecialTopic = categoryId == Category.SPECIAL_TOPIC.getCategoryId();
        category = Category.getCategory(categoryId);
        downloadPath = Environment.getExternalStorageDirectory() + "/download/";

        // categoryKey is built only for a real category id; the field comment gives the format.
        if (categoryId != -1L) {
            if (subCategoryId != -1L) {
                categoryKey = categoryId + "" + subCategoryId;
            } else {
                categoryKey = categoryId + "";
            }
        }
        // A batch started by an earlier instance for the same key is resumed here; applyLoadedData
        // later checks it against the actual material statuses.
        if (categoryKey != null) {
            Boolean state = downloadStateMap.get(categoryKey);
            if (state != null) {
                batchDownloading = state;
            }
        }
        // More than 5 pending downloads for this collection (see getSpecialTopicId) turns on
        // downloadInProgress. This is the same limit updateDownloadProgress uses with threshold 5,
        // so the scroll listener starts toggling the panel immediately.
        if (getDownloadingCount() > 5) {
            downloadInProgress = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meitu_material_center__fragment_mateiral_show, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Puts an empty placeholder in place until setModuleData finds the real sub module with
        // the same id, so click handlers never see a null entity.
        initSubModuleEntity();
    }

    @Override
    public void onDone() {
        // Delegates to refreshData, which clears or defers the "new" marks and then redraws the
        // buttons.
        refreshData();
    }

    private RelativeLayout memberStatusLayout;
    private ProgressBar statusProgressBar;
    private View statusLayout;
    private View bannerView;
    private View filterIndicator;
    private Button downloadButton;
    private Button memberDownloadButton;
    private TextView downloadingNumText;
    private View cancelButton;

    /**
     * Sum of all vertical deltas seen by the filter scroll listener, not a measured position; it
     * is saved per key and restored in restoreListState.
     */
    int scrollY = 0;

    RelativeLayout filterStatusLayout;
    private boolean canDelayUpdate;
    private FilterItemViewHolder headerController;

    /**
     * Order matters. The recycler view must be fetched before setLoadState replays the stored
     * state, and imageLoader must exist before chooseAdapter passes it to the adapter.
     */
    private void initViews(View view) {
        initDownloadStatusViews(view);
        initUnnetworkView(view);
        loadMoreRecyclerView = (BaseLoadMoreRecyclerView) getRecyclerView();
        setLoadState(loadState);
        // Only artist pages use load-more, with the hosting activity as listener when it
        // implements LoadMoreListener.
        if (!isArtistPage) {
            loadMoreRecyclerView.setLoadMoreLayoutEnable(false);
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof LoadMoreListener) {
                loadMoreRecyclerView.setLoadMoreListener((LoadMoreListener) activity);
            }
        }

        Resources resources = getActivity().getResources();
        // The filter status bar appears only after the list has scrolled more than a screen width
        // plus the margin, e.g. 1080 + 48 = 1128 pixels.
        final int batchDownloadButtonHideThreshold = DensityUtil.getScreenWidth() + resources
                .getDimensionPixelOffset(R.dimen.meitu_material_center__filter_material_batch_download_btn_margin);

        // State saved by onDestroyView is restored through post, so it runs after initViews has
        // set the adapter and layout manager.
        if (showType == 1 && !isArtistPage) {
            String key = categoryKey + subModuleId;
            SparseArray<Parcelable> states = ParcelableStateCache.parcelableCache.get(key);
            if (states != null) {
                loadMoreRecyclerView.post(() -> restoreListState(states, batchDownloadButtonHideThreshold));
            }
        }

        // Sticker and magic pen lists use a grid decoration, with side padding equal to border
        // padding minus inner padding, e.g. 12 - 4 = 8 pixels per side.
        if (category.getCategoryId() == Category.STICKER.getCategoryId() || category
                .getCategoryId() == Category.MAGIC_PEN.getCategoryId()) {
            loadMoreRecyclerView.addItemDecoration(new MaterialSpacingHelper.StickerGridDecoration());
            int gridItemPadding = resources.getDimensionPixelSize(R.dimen.meitu_material_center__sticker_border_padding);
            int innerItemPadding = resources.getDimensionPixelSize(R.dimen.meitu_material_center__sticker_inner_padding);
            int horizontalPadding = gridItemPadding - innerItemPadding;
            loadMoreRecyclerView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        } else {
            // Filter pages get the floating status bar and the top indicator, plus a scroll
            // listener that drives both.
            if (category.getCategoryId() == Category.FILTER.getCategoryId()) {
                filterIndicator = view.findViewById(R.id.filter_indicator);
                filterStatusLayout = (RelativeLayout) view.findViewById(R.id.download_status_rl);
                statusProgressBar = (ProgressBar) view.findViewById(R.id.download_status_bar);
                downloadButton = (Button) view.findViewById(R.id.download_status_btn);
                filterStatusLayout.setOnClickListener(this);
                loadMoreRecyclerView.setBackgroundColor(Color.WHITE);
                filterIndicator.setVisibility(View.VISIBLE);
                loadMoreRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView view, int dx, int dy) {
                        scrollY += dy;
                        if (scrollY > batchDownloadButtonHideThreshold) {
                            filterStatusLayout.setVisibility(View.VISIBLE);
                        } else {
                            filterStatusLayout.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // The indicator stays visible only when the list is idle, the first child
                        // sits at y 0, and the smallest first-visible position over all spans is
                        // 0, that is, when the list is at its very top. Every other path hides it.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            if (loadMoreRecyclerView.getChildCount() > 0 && loadMoreRecyclerView.getChildAt(0).getY() == 0) {
                                if (layoutManager != null) {
                                    // The cast assumes the adapter created a
                                    // StaggeredSpanSizeAbleGridLayoutManager.
                                    int[] positions = ((StaggeredSpanSizeAbleGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
                                    int minPosition = Integer.MAX_VALUE;
                                    if (positions != null && positions.length > 0) {
                                        for (int position : positions) {
                                            if (position < minPosition) {
                                                minPosition = position;
                                            }
                                        }
                                        if (minPosition == 0) {
                                            filterIndicator.setVisibility(View.VISIBLE);
                                            return;
                                        }
                                    }
                                }
                            }
                            filterIndicator.setVisibility(View.GONE);
                        } else {
                            filterIndicator.setVisibility(View.GONE);
                        }
                    }
                });
            }
            // VIP packages show a member download bar. Its progress bar replaces the filter one in
            // statusProgressBar, which updateButtonState shares between both buttons.
            if (isVipSpecialTopic) {
                memberStatusLayout = (RelativeLayout) view.findViewById(R.id.member_download_status_rl);
                statusProgressBar = (ProgressBar) view.findViewById(R.id.member_download_status_bar);
                // A showMemberPanel call that arrived before the views existed is honoured here.
                if (memberStatusPending) {
                    memberStatusPending = false;
                    memberStatusLayout.setVisibility(View.VISIBLE);
                }
                // Elevation is set only on Lollipop and later, where View.setElevation exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int elevation = getResources().getDimensionPixelSize(R.dimen.top_bar_evaluation);
                    memberStatusLayout.setElevation(elevation);
                }
                memberDownloadButton = (Button) view.findViewById(R.id.member_download_status_btn);
                View btnLayout = view.findViewById(R.id.member_download_status_btn_rl);
                btnLayout.setOnClickListener(this);
                // Bottom padding equal to the member bar height lets the last items scroll out
                // from under the bar.
                int padding = resources.getDimensionPixelOffset(R.dimen.meitu_material_center__member_download_status_height);
                loadMoreRecyclerView.setPadding(loadMoreRecyclerView.getPaddingLeft(), loadMoreRecyclerView.getPaddingTop(), loadMoreRecyclerView.getPaddingRight(), padding);
            }
            loadMoreRecyclerView.addItemDecoration(new MaterialSpacingHelper.StaggeredMaterialDecoration(isVipSpecialTopic));
        }

        // Added for every category, but scheduleShowHide does nothing when canDelayUpdate is
        // false.
        loadMoreRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acts only while downloads are in progress: dragging and settling hide the panel
                // and idle shows it again, all animated and immediate. Settling falls through to
                // the default break.
                if (downloadInProgress) {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            scheduleShowHide(false, true, false);
                            break;
                        case RecyclerView.SCROLL_STATE_IDLE:
                            scheduleShowHide(true, true, false);
                            break;
                        case RecyclerView.SCROLL_STATE_SETTLING:
                            scheduleShowHide(false, true, false);
                        default:
                            break;
                    }
                }
            }
        });
        loadMoreRecyclerView.setSelected(false);

        imageLoader = new MaterialItemListener();
        adapter = chooseAdapter();
        applyListBackground();

        layoutManager = adapter.createLayoutManager();
        loadMoreRecyclerView.setLayoutManager(layoutManager);

        loadMoreRecyclerView.setAdapter(adapter);
        loadMoreRecyclerView.setLoadCompleteTextResId(R.string.meitu_material_center__artist_load_more_complete);
        // Filter and VIP pages get a header with batch-download and use actions. The header view
        // is added to the adapter in applyLoadedData once data is bound.
        if (category == Category.FILTER || isVipSpecialTopic) {
            int headerLayout = isVipSpecialTopic ? R.layout.meitu_material_center__member_material_show_header : R.layout.meitu_material_center__filter_material_show_header;
            View header = LayoutInflater.from(getContext()).inflate(headerLayout, loadMoreRecyclerView, false);
            headerController = new FilterItemViewHolder(getActivity(), header, new FilterItemViewHolder.FilterActionListener() {
                @Override
                public void onBatchDownloadClick() {
                    onRightNaviClick();
                }

                @Override
                public void onUseClick() {
                    openMaterialDetail();
                }
            }, isVipSpecialTopic);
        }
    }

    private void restoreListState(SparseArray<Parcelable> states, int threshold) {
        // Any throwable from restoring the saved views or offset is logged and swallowed.
        try {
            loadMoreRecyclerView.restoreHierarchyState(states);
            if (filterStatusLayout != null) {
                // The saved offset goes back into scrollY so later scroll deltas continue from it,
                // and the status bar follows the same threshold rule as the scroll listener.
                Integer offset = scrollOffsets.get(categoryKey + subModuleId);
                if (offset != null) {
                    scrollY = offset;
                    if (scrollY > threshold) {
                        filterStatusLayout.setVisibility(View.VISIBLE);
                    } else {
                        filterStatusLayout.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Throwable throwable) {
            Debug.logError("FragmentMaterialShow", throwable);
        }
    }

    /**
     * Applies the first material of the bound sub category; nothing happens when the adapter has
     * no sub category or it has no materials. VIP packages pass the entity itself, while other
     * pages pass the BEAUTIFY_PIC module and the page's ids.
     */
    private void openMaterialDetail() {

        if (category != null && category.getCategoryId() == Category.FILTER.getCategoryId()) {
            EventReporter.onEvent(AnalyticsEvents.filterdetailuseclick);
        }

        // Drag mode is off only for showType 1.
        boolean useDragMode = showType != 1;
        if (adapter != null) {
            SubCategoryEntity subCategoryEntity = adapter.getSubCategory();
            if (subCategoryEntity != null) {
                List<MaterialEntity> materialEntities = subCategoryEntity.getMaterials();
                if (materialEntities != null && materialEntities.size() > 0) {
                    if (isVipSpecialTopic) {
                        MaterialEntity entity = materialEntities.get(0);
                        if (entity != null) {
                            ModuleBridge.applyMaterial(getActivity(), this, entity, false, useDragMode);
                        }
                    } else {
                        ModuleBridge.applyMaterialByIds(getActivity(), this, com.renvozo.meitupic.materialcenter.core.baseentities.Module.BEAUTIFY_PIC.getId(),
                                subModuleId, categoryId,
                                subCategoryId, new long[]{materialEntities.get(0).getMaterialId()}, false, useDragMode);
                    }
                }
            }

        }
    }

    private void initDownloadStatusViews(View view) {
        statusLayout = view.findViewById(R.id.material_download_statu_layout);
        downloadingNumText = (TextView) view.findViewById(R.id.material_downloading_num);
        cancelButton = view.findViewById(R.id.material_cancel);
        // The cancel button both flags the batch as cancelled and cancels the running downloads
        // (see CancelDownloadClickListener).
        cancelButton.setOnClickListener(new CancelDownloadClickListener());
    }

    private void initUnnetworkView(View view) {
        unnetworkText = (TextView) view.findViewById(R.id.unnetwork);
        unnetworkText.setVisibility(View.GONE);
    }

    /**
     * Used for showType 2. VIP packages load through CategoryMaterialDataSource without preload;
     * other special pages load through MaterialListModel with preload on.
     */
    private MaterialListAdapter createAdapter() {
        MaterialListAdapter adapter = new MaterialListAdapter(getContext(), loadMoreRecyclerView, imageLoader, isVipSpecialTopic);
        MaterialDataSource<String, MaterialEntity> dataSource;
        if (isVipSpecialTopic) {
            adapter.setPreloadEnabled(false);
            dataSource = new CategoryMaterialDataSource();
        } else {
            adapter.setPreloadEnabled(true);
            dataSource = new MaterialListModel();
        }
        adapter.setDataSource(dataSource);

        return adapter;
    }

    /**
     * Used for showType 0 and 1. Filter pages need the sub category id in their provider; all
     * others are loaded by sub module and category.
     */
    private MaterialListAdapter createCategoryAdapter() {
        MaterialDataSource data;

        if (category == Category.FILTER) {
            data = new MaterialListProvider(subModuleId, categoryId, subCategoryId);
        } else {
            data = new CategoryDataSource(subModuleId, categoryId);
        }

        MaterialListAdapter adapter = new MaterialListAdapter(getActivity(), loadMoreRecyclerView, imageLoader, isVipSpecialTopic);
        adapter.setDataSource(data);
        // 特殊话题背景调整

        if (isSpecialTopic) {
            // Special topics get a white list background and preload.
            loadMoreRecyclerView.setBackgroundColor(getResources().getColor(R.color.white));
            adapter.setPreloadEnabled(true);
        }

        return adapter;
    }

    /**
     * Builds the banner only when a URL is present; otherwise bannerView is left unset, and
     * applyLoadedData checks it for null. Height example: a 1080-pixel width gives (int)(1080 ×
     * 0.3733…) = 403, plus the bottom padding.
     */
    private void showBanner(final SpecialTopicEntity topicEntity) {
        if (topicEntity != null && !TextUtils.isEmpty(topicEntity.getBannerUrl())) {
            bannerView = LayoutInflater.from(getContext()).inflate(R.layout.meitu_material_center__header_special, loadMoreRecyclerView, false);
            int screenWidth = DensityUtil.getScreenWidth();
            ViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
            layoutParams.height = (int) (screenWidth * 0.37333333333333335) + getResources()
                    .getDimensionPixelSize(R.dimen.meitu_material_center__banner_padding_bottom);
            bannerView.setLayoutParams(layoutParams);
            ImageView bannerImage = (ImageView) bannerView.findViewById(R.id.imgview_banner);
            loadImage(topicEntity.getBannerUrl(), bannerImage, true);
            EventReporter.reportEventWithParam(AnalyticsEvents.bannerShow, "专题页顶部banner", String.valueOf(topicEntity.getId()));
        }
    }

    /**
     * Clears "new" marks only after data is bound. Called earlier, it sets pendingRefresh and
     * returns, and setModuleData replays it.
     */
    private void refreshDownloadState() {
        if (!needsRefresh || category == null) {
            pendingRefresh = true;
            return;
        }
        MaterialCenterHelper.clearNewCount(category.getCategoryId());
        // showType 0 clears by sub category, or by category when there is none. 1 does the same
        // except for special topics, which clear each new material by id. 2 clears by sub module.
        switch (showType) {
            case 0:
                if (subCategoryId != -1L) {
                    MaterialCenterHelper.clearNewForIds(new long[]{subCategoryId});
                } else {
                    MaterialCenterHelper.clearNewForIds(new long[]{categoryId});
                }
                break;
            case 1:
                if (categoryId == Category.SPECIAL_TOPIC.getCategoryId()) {
                    collectNewMaterialIds();
                } else {
                    if (subCategoryId != -1L) {
                        MaterialCenterHelper.clearNewForIds(new long[]{subCategoryId});
                    } else {
                        MaterialCenterHelper.clearNewForIds(new long[]{categoryId});
                    }
                }
                break;
            case 2:
                MaterialCenterHelper.clearNewForIds(new long[]{subModuleId});
                break;
            default:
                break;
        }
        // Resetting needsRefresh makes the clearing run once per load. The tab's new indicator is
        // then turned off and listeners get a CategoryChangeEvent.
        needsRefresh = false;
        if (pageListener != null) {
            pageListener.setNewIndicator(this, false);
        }
        EventBus.getDefault().post(new CategoryChangeEvent(categoryId));
        pendingRefresh = false;
    }

    /**
     * Visits the adapter's materials with a visitor whose reset starts a fresh list in result and
     * whose accept adds the ids of materials flagged new. The ids go to clearNewForIds as a long
     * array; with no new materials nothing is cleared.
     */
    private void collectNewMaterialIds() {
        List materialIds = adapter.setHeaderFullSpan(new PreloadRecycleAdapter.ResultVisitor() {
            @Override
            public Object getResult() {
                return currentResult();
            }

            @Override
            public void reset() {
                result = new LinkedList<>();
            }

            @Override
            public boolean accept(MaterialEntity material) {
                if (material.isMaterialCenterNew()) {
                    ((List) result).add(Long.valueOf(material.getMaterialId()));
                }
                return false;
            }

            public List<Long> currentResult() {
                return (List) result;
            }
        });

        int size = materialIds.size();

        long[] ids = null;
        if (materialIds != null && size > 0) {
            ids = new long[size];
            for (int i = 0; i < size; i++) {
                ids[i] = (Long) materialIds.get(i);
            }
        }

        if (ids != null) {
            MaterialCenterHelper.clearNewForIds(ids);
        }
    }

    @Override
    protected RecycleViewCacheFragment.FetcherType getFetcherType() {
        return RecycleViewCacheFragment.FetcherType.NET_FETCHER;
    }

    @Override
    protected RecycleViewCacheFragment.ListType getListType() {
        if (subModule == SubModule.STICKER) {
            return RecycleViewCacheFragment.ListType.MATERIALS_4C;
        } else {
            return RecycleViewCacheFragment.ListType.MATERIALS_2C;
        }

    }

    private void initSubModuleEntity() {
        subModuleEntity = new SubModuleEntity();
    }

    /**
     * Stores the provider and looks up the sub module with this page's id. It then decides whether
     * there is data, binds it or shows the empty state, and finally replays a deferred
     * refreshData.
     */
    @Override
    public void setModuleData(final CategoryEntityProvider moduleEntities) {
        this.moduleEntities = moduleEntities;
        for (ModuleEntity entity : moduleEntities.getModuleEntities()) {
            for (SubModuleEntity subModuleEntity : entity.getSubModules()) {
                // break leaves only the inner loop, so the scan continues over later modules and
                // the last match wins.
                if (subModuleEntity.getSubModuleId() == subModuleId) {
                    this.subModuleEntity = subModuleEntity;
                    break;
                }
            }
        }

        boolean hasDataLoaded = false;
        try {
            // Special pages (showType 2) count as loaded when the provider has module entities.
            // Other pages need categories in the matched sub module, and the placeholder from
            // initSubModuleEntity stands in when nothing matched.
            switch (showType) {
                case 2:
                    hasDataLoaded = moduleEntities != null && moduleEntities.getModuleEntities() != null && moduleEntities.getModuleEntities().size() > 0;
                    break;
                default:
                    hasDataLoaded = subModuleEntity != null && subModuleEntity.getCategories() != null && subModuleEntity.getCategories().size() > 0;
                    break;
            }
            if (hasDataLoaded) {
                applyLoadedData();
                // For VIP packages, listeners learn whether every material of the package is
                // already downloaded.
                if (isVipSpecialTopic && adapter != null) {
                    SubCategoryEntity subCategoryEntity = adapter.getSubCategory();
                    if (subCategoryEntity != null) {
                        boolean allDownloaded = allMaterialsDownloaded(subCategoryEntity);
                        // 传递是否全部下载完成事件
                        EventBus.getDefault().post(new MaterialCategoryFragment.AllDownloadedEvent(allDownloaded, subCategoryId));
                    }
                }
            } else {
                showEmptyState();
            }
        } catch (Exception e) {
            // Any exception while binding is logged, and the deferred refresh below still runs.
            Debug.logException(e);
        }

        if (pendingRefresh) {
            refreshData();
            pendingRefresh = false;
        }
    }

    @Override
    public void refreshData() {
        refreshDownloadState();
        refreshUi();
    }

    /**
     * Does nothing before the views exist. The missing-content text is replaced only when the
     * network is up on a showType 2 page; offline or on other pages the layout's own text stays.
     * The adapter is emptied and the download buttons are disabled.
     */
    @Override
    public void showEmptyState() {
        if (getRecyclerView() == null) {
            return;
        }

        if (unnetworkText == null) {
            return;
        }

        getRecyclerView().setVisibility(View.GONE);
        if (memberStatusLayout != null) {
            memberStatusLayout.setVisibility(View.GONE);
        }
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getBaseApplication()) && showType == 2) {
            if (isVipSpecialTopic) {
                unnetworkText.setText(R.string.material_center_material_package_un_exist);
            } else {
                unnetworkText.setText(R.string.material_center_special_topic_un_exist);
            }
        }

        unnetworkText.setVisibility(View.VISIBLE);
        adapter.setCategory((CategoryEntityProvider) null);
        updateButtonState(false);
    }

    private MaterialListAdapter chooseAdapter() {
        MaterialListAdapter adapter;
        // showType 2 uses createAdapter. The others use createCategoryAdapter, with the sticker
        // background set first for sticker and magic pen sub modules.
        switch (showType) {
            case 2:
                adapter = createAdapter();
                break;
            default:
                if (subModuleId == Category.STICKER.getSubModuleId() || subModuleId == Category.MAGIC_PEN.getSubModuleId()) {
                    loadMoreRecyclerView.setBackgroundColor(
                            getResources().getColor(R.color.meitu_material_center__module_sticker_material_bg));
                }
                adapter = createCategoryAdapter();
                break;
        }

        return adapter;
    }

    private void applyListBackground() {
        switch (showType) {
            case 2:
                loadMoreRecyclerView.setBackgroundColor(getResources().getColor(R.color.meitu_material_center__module_special_material_bg));
                break;
            case 1:
                // showType 1 falls through, so for a sticker or magic pen sub module the sticker
                // colour overrides the special-topic colour set just before.
                if (isSpecialTopic) {
                    loadMoreRecyclerView.setBackgroundColor(getResources().getColor(R.color.meitu_material_center__module_special_material_bg));
                }
                // falls through
            default:
                if (subModuleId == Category.STICKER.getSubModuleId() || subModuleId == Category.MAGIC_PEN.getSubModuleId()) {
                    loadMoreRecyclerView.setBackgroundColor(
                            getResources().getColor(R.color.meitu_material_center__module_sticker_material_bg));
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Filter bar clicks act on the filter button. Member bar clicks open the member center
        // when the button shows the no-VIP text, and otherwise act on the member button.
        int id = view.getId();
        if (id == R.id.download_status_rl) {
            handleButtonClick(downloadButton);
        } else if (id == R.id.member_download_status_btn_rl) {
            if (memberDownloadButton.getText().toString().equals(noVipDownloadText)) {
                EventReporter.reportEventWithParam(AnalyticsEvents.scbVipClick, "素材包ID", subCategoryId + "");
                openMemberCenter();

            } else {
                handleButtonClick(memberDownloadButton);
            }
        }
    }

    /**
     * Dispatches on the button's text. The download text starts a batch only when the button is
     * tagged downloadableTag, going through the member check first on VIP pages; the apply text
     * applies the first material. Any other text, such as the downloading text, is ignored.
     */
    private void handleButtonClick(Button button) {
        String text = button.getText().toString();
        if (text.equals(actionDownloadText)) {
            String tag = (String) button.getTag();
            if (tag != null && tag.equals(downloadableTag)) {
                if (!isVipSpecialTopic) {
                    onRightNaviClick();
                } else {
                    checkVipThenDownload(true);
                }
            }

        } else if (text.equals(applyText)) {
            if (isVipSpecialTopic) {
                EventReporter.reportEventWithParam(AnalyticsEvents.scbMaterialUse, "素材包ID", subCategoryId + "");
            }
            openMaterialDetail();
        }
    }

    private void openMemberCenter() {
        ModuleBridge.startMemberCenter(getContext());
    }

    /**
     * Pending handler work (message 3 and the delayed panel toggle) is removed before teardown so
     * it cannot touch the fragment afterwards. The EventBus subscription is then dropped, the
     * preview dialog dismissed, the adapter detached, the account workflow stopped and the loading
     * dialog dismissed.
     */
    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (downloadPopup != null) {
            downloadPopup.dismiss();
            downloadPopup = null;
        }
        if (loadMoreRecyclerView != null) {
            loadMoreRecyclerView.setAdapter(null);
            System.gc();
        }

        if (accountTask != null) {
            accountTask.forceStop();
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onMaterialApply(MaterialEntity material) {
        handleMaterialClick(material);
    }

    /**
     * Un-downloaded, paused and deleted statuses lead to a download: no network shows a toast, an
     * unsupported version shows the update hint, Wi-Fi starts at once, and mobile data goes
     * through tryBatchDownload as a single item. Downloaded materials are applied; other statuses,
     * such as downloading, do nothing.
     */
    private void handleMaterialClick(MaterialEntity entity) {
        if (entity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_UN_DOWNLOAD || entity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_PAUSE
                || entity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DELETED) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.show(R.string.feedback_error_network);
                return;
            }
            if (UpdateController.isVersionSupported(entity)) {
                if (NetworkUtils.isWifi(getContext())) {
                    startDownload(entity);
                } else {
                    tryBatchDownload(false, true, entity);
                }
            } else {
                showDownloadHint();
            }
        } else if (entity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
            if (category != null && category.getCategoryId() == Category.FILTER.getCategoryId()) {
                EventReporter.onEvent(AnalyticsEvents.filterdetailuseclick);
            }
            boolean useDragMode = showType != 1;

            // With showType 1 the material is applied without drag mode, so an open preview dialog
            // is closed first.
            if (!useDragMode) {
                // 当不采用拖动应用时，需要关闭下载对话框
                if (downloadPopup != null && downloadPopup.isShowing()) {
                    downloadPopup.dismiss();
                }
            }
            ModuleBridge.applyMaterial(getActivity(), this, entity, false, useDragMode);
        }
    }

    /**
     * Marks the entity as downloading before queueing it, so adapter.updateMaterial redraws it in
     * that state. It then opens the notification launcher, refreshes the buttons, and shows the
     * panel only if more than 5 downloads are pending or a batch is running.
     */
    private void startDownload(MaterialEntity entity) {
        if (category != null && category.getCategoryId() == Category.FILTER.getCategoryId()) {
            EventReporter.reportEventWithParam(AnalyticsEvents.sourcedownloadentrance, "特效分类单个特效下载", entity.getMaterialId()
                    + "");
        }
        reportDownloadEntry();
        entity.setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING);
        MaterialDownloadManager.getInstance().add(entity);
        runOnActivity(
                () -> openDownloadCenter());
        adapter.updateMaterial(entity);
        refreshUi();
        updateDownloadProgress(5);
    }

    /**
     * Set by cancelBatch and cleared when a set completes; showBatchResult offers no retry while
     * it is true.
     */
    boolean cancelled;

    /**
     * Reports the download entry with a source text chosen by showType (1 differs from 0 and 2);
     * an unknown showType reports a null source. Puzzle categories, including every id from poster
     * 1 to poster 9, use the puzzle event. Filter pages report nothing here, and other categories
     * use the general event.
     */
    final void reportDownloadEntry() {
        // 统计
        String where = null;
        if (showType == 1) {
            where = "更多素材下载";
        } else if (showType == 0) {
            where = "素材中心下载";
        } else if (showType == 2) {
            where = "素材中心下载";
        }
        if (category != null) {
            long categoryId = category.getCategoryId();
            if (categoryId == Category.NEW_PUZZLE_TEMPLATE.getCategoryId()
                    || categoryId == Category.NEW_PUZZLE_FREE_BACKGROUND.getCategoryId()
                    || categoryId == Category.NEW_PUZZLE_JOINT.getCategoryId()
                    || (categoryId >= Category.NEW_PUZZLE_POSTER_1.getCategoryId()
                    && categoryId <= Category.NEW_PUZZLE_POSTER_9.getCategoryId())) {
                EventReporter.reportEventWithParam(AnalyticsEvents.materialdownloadentrance, "下载入口-拼图", where);
            } else if (categoryId != Category.FILTER.getCategoryId()) {
                EventReporter.reportEventWithParam(AnalyticsEvents.materialdownloadentrance, "下载入口", where);
            }

        }
    }

    /**
     * A null list lets BatchDownloadTask collect every compatible material itself; a list (from a
     * retry) is queued as given. Nothing happens while the sub module has no categories.
     */
    private void startBatchDownload(List<MaterialEntity> entities) {
        if (subModuleEntity.getCategories() == null) {
            return;
        }
        BatchDownloadTask downloadTask = new BatchDownloadTask(this, getActivity(), true, entities);
        downloadTask.execute();
    }

    /**
     * Binds data, adds the banner and header, updates the new indicator and shows the empty state
     * for an empty adapter. It then re-checks a batch flag restored from the static map, and ends
     * by refreshing the buttons and the panel.
     */
    private void applyLoadedData() {
        if (adapter != null) {
            adapter.setCategory(moduleEntities);
            // The banner appears only on special pages that are not VIP packages, whose provider
            // is a SpecialTopicEntity with a banner URL.
            if (showType == 2 && !isVipSpecialTopic) {
                if (moduleEntities instanceof SpecialTopicEntity) {
                    final SpecialTopicEntity topicEntity = (SpecialTopicEntity) moduleEntities;
                    showBanner(topicEntity);
                    if (bannerView != null) {
                        adapter.addHeader(bannerView);
                        bannerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventReporter.reportEventWithParam(AnalyticsEvents.bannerClick, "专题页顶部banner",
                                        String.valueOf(topicEntity.getId()));
                                WebUrlRouter.routeUrlDefault(getActivity(), topicEntity.getScheme());
                            }
                        });
                    }
                }
            }
            if (headerController != null) {
                SubCategoryEntity entity = adapter.getSubCategory();
                headerController.bind(entity);
                adapter.addHeader(headerController.getItemView());
            }

            // Stored for refreshDownloadState and shown as the tab's new indicator.
            needsRefresh = adapter.isDataReady();

            if (pageListener != null) {
                pageListener.setNewIndicator(this, needsRefresh);
            }
            adapter.notifyDataSetChanged();
            adapter.refresh();
            if (adapter.getItemCount() <= 0) {
                showEmptyState();
            }
            // A restored batch is kept only while materials are actually downloading. The visitor
            // returns true at the first material still waiting (un-downloaded or paused, and
            // supported), and that ends the batch. Otherwise the batch ends when every scanned
            // material was counted as not downloading. Example: statuses downloaded, downloading,
            // downloaded give 3 scanned and 2 counted, so the batch stays; three downloaded give 3
            // and 3, so it ends, and so does an empty list with 0 and 0.
            if (batchDownloading) {
                scannedCount = 0;
                notDownloadedCount = 0;
                Boolean downloading = adapter.setHeaderFullSpan(new PreloadRecycleAdapter.ResultVisitor() {
                    @Override
                    public Object getResult() {
                        return currentResult();
                    }

                    @Override
                    public void reset() {
                        result = false;
                    }

                    @Override
                    public boolean accept(MaterialEntity material) {
                        scannedCount++;
                        // isPendingDownload leaves out deleted materials, so they fall to the
                        // counting branch below.
                        if (isPendingDownload(material)) {
                            if (!(Boolean) result) {
                                result = true;
                                return true;
                            }
                        } else {
                            if (material.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING) {
                                notDownloadedCount++;
                            }
                        }
                        return false;
                    }

                    public Boolean currentResult() {
                        return (Boolean) result;
                    }
                });

                // True when a waiting material was found.
                if (downloading) {
                    batchDownloading = false;
                    if (categoryKey != null) {
                        downloadStateMap.put(categoryKey, false);
                    }
                } else {
                    if (notDownloadedCount == scannedCount) {
                        batchDownloading = false;
                        if (categoryKey != null) {
                            downloadStateMap.put(categoryKey, false);
                        }
                    }
                }
            }
        }
        refreshUi();
        updateDownloadProgress(5);
    }

    @Override
    public void onDestroyView() {
        // For showType 1, the view state and scrollY are saved under categoryKey + subModuleId
        // (e.g. "512" and 3 give "5123") before the views are torn down.
        if (loadMoreRecyclerView != null && showType == 1) {
            // 获取内容偏移，方便后续恢复
            SparseArray<Parcelable> container = new SparseArray<>();
            loadMoreRecyclerView.saveHierarchyState(container);
            ParcelableStateCache.parcelableCache.put(categoryKey + subModuleId, container);
            scrollOffsets.put(categoryKey + subModuleId, scrollY);
        }
        super.onDestroyView();
        if (wifiHintDialog != null) {
            wifiHintDialog.stopUpdate();
        }
    }

    /**
     * The update dialog is shown only while the fragment is attached and the activity is neither
     * finishing nor destroyed; isDestroyed is checked only from API 17, where it exists.
     */
    private void showDownloadHint() {
        if (isAdded()) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                    || !activity.isDestroyed())) {
                if (wifiHintDialog == null) {
                    wifiHintDialog = new UpdateController(activity);
                }
                wifiHintDialog.showUpdateDialog();
            }
        }
    }

    /**
     * Skipped when the UI is not available. A missing sub module disables the buttons, and then
     * checkAllDownloaded sets them from the material statuses.
     */
    private synchronized void refreshUi() {
        if (!isUiAvailable()) {
            return;
        }
        if (subModuleEntity == null) {
            updateButtonState(false);
        }
        checkAllDownloaded();
    }

    private void checkAllDownloaded() {
        if (adapter == null) {
            return;
        }

        // A running batch keeps the buttons in their downloading state, except on artist pages,
        // where the check runs regardless.
        if (batchDownloading && !isArtistPage) {
            updateButtonState(false);
        } else {
            // The visitor sets result to true and returns true at the first downloadable material,
            // so exist is true when at least one un-downloaded, paused or deleted supported
            // material remains.
            Boolean exist = adapter.setHeaderFullSpan(new PreloadRecycleAdapter.ResultVisitor() {
                @Override
                public Object getResult() {
                    return currentResult();
                }

                @Override
                public void reset() {
                    result = false;
                }

                @Override
                public boolean accept(MaterialEntity material) {
                    if (isDownloadable(material)) {
                        if (!(Boolean) result) {
                            result = true;
                            return true;
                        }
                    }
                    return false;
                }

                public Boolean currentResult() {
                    return (Boolean) result;
                }
            });
            // Reduces to exist in this branch, which is reached only without a batch or on an
            // artist page.
            updateButtonState((!batchDownloading || isArtistPage) && exist);
        }
    }

    /**
     * Enabled means "can download": the right toolbar action and the header are enabled, and the
     * buttons show the download text with downloadableTag. A member button with vipLevel other
     * than 3 instead shows the no-VIP text without a tag, which onClick routes to the member
     * center.
     */
    private void updateButtonState(boolean enabled) {
        if (!isUiAvailable()) {
            return;
        }
        if (enabled) {
            if (materialsListener != null) {
                materialsListener.setRightNaviEnabled(true);
            }
            if (headerController != null) {
                headerController.updateButtons(true, batchDownloading, false, false);
            }
            if (downloadButton != null) {
                downloadButton.setBackgroundColor(canDownloadColor);
                downloadButton.setText(actionDownloadText);
                downloadButton.setTag(downloadableTag);
                statusProgressBar.setVisibility(View.GONE);
            }
            if (memberDownloadButton != null) {
                memberDownloadButton.setBackgroundColor(vipColor);
                // vipLevel becomes 3 through checkVipThenDownload or a VIP status event.
                if (vipLevel == 3) {
                    memberDownloadButton.setText(actionDownloadText);
                    memberDownloadButton.setTag(downloadableTag);
                } else {
                    memberDownloadButton.setText(noVipDownloadText);
                }
                statusProgressBar.setVisibility(View.GONE);
            }
        } else {
            // The disabled state has three looks, and the buttons are updated only when a header
            // exists. All materials downloaded shows the apply text and posts a package-downloaded
            // event. Every material downloaded or downloading shows the downloading text with the
            // progress bar. Anything else shows a greyed download text tagged notDownloadableTag,
            // so clicks are ignored. A running batch always shows the downloading look.
            if (materialsListener != null) {
                materialsListener.setRightNaviEnabled(false);
            }
            if (headerController != null) {
                boolean allDownloaded = false;
                boolean anyDownloading = false;
                if (!batchDownloading) {
                    if (adapter != null) {
                        SubCategoryEntity subCategoryEntity = adapter.getSubCategory();
                        if (subCategoryEntity != null) {
                            allDownloaded = allMaterialsDownloaded(subCategoryEntity);
                            if (!allDownloaded) {
                                anyDownloading = anyDownloading(subCategoryEntity);
                            }
                        }
                        if (allDownloaded) {
                            // 全部下载，则显示应用
                            EventBus.getDefault()
                                    .post(new MaterialPackageDownloadEvent(subCategoryId, true));

                            if (downloadButton != null) {
                                downloadButton.setBackgroundColor(canDownloadColor);
                                downloadButton.setText(applyText);
                                statusProgressBar.setVisibility(View.GONE);
                            }
                            if (memberDownloadButton != null) {
                                memberDownloadButton.setBackgroundColor(vipColor);
                                memberDownloadButton.setText(applyText);
                                statusProgressBar.setVisibility(View.GONE);
                            }
                        } else {
                            if (downloadButton != null) {
                                if (anyDownloading) {
                                    downloadButton.setBackgroundColor(downloadingColor);
                                    downloadButton.setText(downloadingText);
                                    statusProgressBar.setVisibility(View.VISIBLE);

                                } else {
                                    downloadButton.setBackgroundColor(notDownloadColor);
                                    downloadButton.setText(actionDownloadText);
                                    downloadButton.setTag(notDownloadableTag);
                                    statusProgressBar.setVisibility(View.GONE);
                                }
                            }
                            if (memberDownloadButton != null) {
                                if (anyDownloading) {
                                    memberDownloadButton.setBackgroundColor(memberDownloadingColor);
                                    memberDownloadButton.setText(downloadingText);
                                    statusProgressBar.setVisibility(View.VISIBLE);
                                } else {
                                    memberDownloadButton.setBackgroundColor(notDownloadColor);
                                    memberDownloadButton.setText(actionDownloadText);
                                    memberDownloadButton.setTag(notDownloadableTag);
                                    statusProgressBar.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } else {
                    if (downloadButton != null) {
                        downloadButton.setBackgroundColor(downloadingColor);
                        downloadButton.setText(downloadingText);
                        statusProgressBar.setVisibility(View.VISIBLE);
                    }
                    if (memberDownloadButton != null) {
                        memberDownloadButton.setBackgroundColor(memberDownloadingColor);
                        memberDownloadButton.setText(downloadingText);
                        statusProgressBar.setVisibility(View.VISIBLE);
                    }
                }
                headerController.updateButtons(false, batchDownloading, allDownloaded, anyDownloading);
            }
        }
    }

    /**
     * An empty or missing list counts as not downloaded, so an empty package never shows the apply
     * state.
     */
    private boolean allMaterialsDownloaded(SubCategoryEntity subCategoryEntity) {
        List<MaterialEntity> materialEntities = subCategoryEntity.getMaterials();
        if (materialEntities == null || materialEntities.size() <= 0) {
            return false;
        }

        for (MaterialEntity entity : materialEntities) {
            if (entity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * True only when every material is downloaded or downloading: [downloaded, downloading] gives
     * true, [downloaded, paused] gives false, and an empty list gives false.
     */
    private boolean anyDownloading(SubCategoryEntity entity) {
        List<MaterialEntity> materialEntities = entity.getMaterials();
        if (materialEntities == null || materialEntities.size() <= 0) {
            return false;
        }
        int status;
        for (MaterialEntity materialEntity : materialEntities) {
            status = materialEntity.getDownloadStatus();
            if (status == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED || status == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Collection id used for the download queue's pending count and matched against the completion
     * event. It is the sub module's topic id on special topics (0 without a sub module) and the
     * category id otherwise.
     */
    private long getSpecialTopicId() {
        return (isSpecialTopic ? (subModule == null ? 0 : subModule.getSubModuleSpecialTopicId()) : categoryId);
    }

    /**
     * Zero when the download queue instance is not a MaterialDownloadManager.
     */
    private int getDownloadingCount() {
        AbstractDownloadQueue<MaterialEntity> defaultQueue = MaterialDownloadManager.getInstance();
        return defaultQueue instanceof MaterialDownloadManager ? ((MaterialDownloadManager) defaultQueue)
                .getPendingCount(getSpecialTopicId())
                : 0;
    }

    /**
     * Shows the pending count when it exceeds threshold or a batch is running. With threshold 5, 6
     * pending downloads show "6" while 5 hide the panel; message 3 passes 0, so any pending
     * download shows it.
     */
    private void updateDownloadProgress(int threshold) {
        AbstractDownloadQueue<MaterialEntity> defaultQueue = MaterialDownloadManager.getInstance();
        int count = defaultQueue instanceof MaterialDownloadManager ? ((MaterialDownloadManager) defaultQueue).getPendingCount(getSpecialTopicId()) : 0;
        // batchDownloading alone keeps the panel up, even with 0 pending.
        if (count > threshold || batchDownloading) {
            downloadingNumText.setText(getString(R.string.meitu_material_center__batch_downloading_tips, count));
            downloadInProgress = true;
            if (cancelButton.getVisibility() != View.VISIBLE) {
                cancelButton.setVisibility(View.VISIBLE);
            }
            scheduleShowHide(true, false, false);
        } else {
            scheduleShowHide(false, false, false);
            downloadInProgress = false;
        }
    }

    @Override
    public void onRightNaviClick() {
        // Nothing happens before the sub module has categories or without network. On Wi-Fi the
        // batch starts at once; on mobile data a confirmation shows the downloadable count.
        if (subModuleEntity == null || subModuleEntity.getCategories() == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.show(R.string.feedback_error_network);
            return;
        }
        if (!NetworkUtils.isWifi(BaseApplication.getBaseApplication())) {
            tryBatchDownload(false, false, null);
        } else {
            startBatchDownload(null);
        }
    }

    /**
     * single means one clicked material, passed as attachment; for a batch, attachment is either a
     * list of failed materials or null for all. insist marks a retry after a partly failed batch:
     * the network pre-check is skipped and the "continue" text is used. A dialog already showing
     * blocks a second one.
     */
    private void tryBatchDownload(boolean insist, boolean single, Object attachment) {
        // Once the user has agreed to mobile data for this sub module, single items download
        // without asking.
        if (single && allowNonWifi) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                if (attachment != null && attachment instanceof MaterialEntity) {
                    startDownload((MaterialEntity) attachment);
                }
            } else {
                ToastUtils.show(R.string.feedback_error_network);
            }
            return;
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        if (!insist && !NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.show(R.string.feedback_error_network);
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        if (!insist) {
            if (single) {
                builder.setTitle(R.string.network_alert);
                builder.setMessage(R.string.non_wifi_alert);
            } else {
                builder.setTitle(R.string.meitu_material_center__batch_download);
                int count = countDownloadable();
                builder.setMessage(getString(R.string.meitu_material_center__batch_tip, count));
            }
        } else {
            builder.setTitle(R.string.prompt);
            builder.setMessage(R.string.meitu_material_center__batch_tip_continue);
        }
        builder.setPositiveButton(R.string.meitu_material_center__batch_download_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // The network is checked again on confirm. Agreeing remembers the choice for the
                // sub module under a key built from the prefix and the enum name.
                int oldNetwork = NetworkUtils.getNetworkType(getActivity());
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    allowNonWifi = true;
                    if (subModule != null) {
                        LimitTipsConfig.subModuleTips.put(subModule,
                                new Option<Boolean>("key_non_wifi_download_prefix" + subModule.name(), Boolean.TRUE));
                    }
                    if (single) {
                        if (attachment != null && attachment instanceof MaterialEntity) {
                            MaterialEntity entity = (MaterialEntity) attachment;
                            startDownload(entity);
                        }
                    } else {
                        if (attachment == null) {
                            startBatchDownload((List<MaterialEntity>) null);
                        } else {
                            startBatchDownload((List<MaterialEntity>) attachment);
                        }
                    }

                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    NetworkUtils.showNetworkError(getActivity(), oldNetwork);
                }

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        confirmDialog = builder.create(2);
        confirmDialog.show();
    }

    /**
     * Counts the materials isDownloadable accepts, for the batch confirmation text; a null result
     * gives 0.
     */
    private int countDownloadable() {
        Integer size = adapter.setHeaderFullSpan(new PreloadRecycleAdapter.ResultVisitor() {
            @Override
            public Object getResult() {
                return currentResult();
            }

            @Override
            public void reset() {
                result = 0;
            }

            @Override
            public boolean accept(MaterialEntity material) {
                if (isDownloadable(material)) {
                    result = ((Integer) result).intValue() + 1;
                }
                return false;
            }

            public Integer currentResult() {
                return (Integer) result;
            }
        });
        return size == null ? 0 : size;
    }

    /**
     * Covers un-downloaded, paused and deleted materials that the app version supports;
     * isPendingDownload below leaves out deleted ones.
     */
    private boolean isDownloadable(MaterialEntity material) {
        return (material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_UN_DOWNLOAD
                || material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_PAUSE
                || material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DELETED)
                && UpdateController.isVersionSupported(material);
    }

    private boolean isPendingDownload(MaterialEntity material) {
        return (material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_UN_DOWNLOAD
                || material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_PAUSE)
                && UpdateController.isVersionSupported(material);
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The pending delayed toggle is cancelled before anything else, even when canDelayUpdate stops
     * the call, so a later call always overrides an earlier delayed one. delayed posts the change
     * after 1000 ms; e.g. showBatchResult shows the panel now and hides it a second later.
     */
    private void scheduleShowHide(boolean show, boolean animated, boolean delayed) {
        handler.removeCallbacks(delayedPanelToggle);
        if (!canDelayUpdate) {
            return;
        }
        if (delayed) {
            delayedPanelToggle.show = show;
            delayedPanelToggle.animate = animated;
            handler.postDelayed(delayedPanelToggle, 1000L);
        } else {
            setPanelVisible(show, animated);
        }
    }

    /**
     * Acts only on a visibility change, so repeated calls do not restart the animation. Hiding
     * uses INVISIBLE, which keeps the panel's space, and both animations are loaded once and
     * cached.
     */
    private void setPanelVisible(boolean show, boolean animated) {
        Animation animation;
        if (show) {
            if (statusLayout.getVisibility() != View.VISIBLE) {
                statusLayout.setVisibility(View.VISIBLE);
                if (animated) {
                    if (showAnimation == null) {
                        showAnimation = AnimationUtils.loadAnimation(BaseApplication.getBaseApplication(), R.anim.meitu_material_center__anim_setting_top_up);
                    }
                    animation = showAnimation;
                    statusLayout.startAnimation(animation);
                }
            }
        } else {
            if (statusLayout.getVisibility() != View.INVISIBLE) {
                statusLayout.setVisibility(View.INVISIBLE);
                if (animated) {
                    if (hideAnimation == null) {
                        hideAnimation = AnimationUtils.loadAnimation(BaseApplication.getBaseApplication(), R.anim.meitu_material_center__anim_setting_bottom_out);
                    }
                    animation = hideAnimation;
                    statusLayout.startAnimation(animation);
                }
            }
        }
    }

    /**
     * Acts only when the adapter holds the entity. Downloads started outside a batch refresh the
     * panel. A finished material marks its sub category new and posts a package-downloaded event,
     * every time on VIP pages and once per fragment for filter materials. Finished or paused
     * materials refresh the count text.
     */
    @Override
    public void onEventMaterialEntityDownloadStatusChanged(MaterialEntity entity) {
        if (adapter != null && adapter.updateMaterial(entity)) {
            if (downloadPopup != null) {
                downloadPopup.updateMaterial(entity);
            }
            if (!batchDownloading && entity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING) {
                updateDownloadProgress(5);
            }
            int status = entity.getDownloadStatus();
            if (status == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED
                    && (isVipSpecialTopic || (entity.getCategoryId() == Category.FILTER.getCategoryId() && !filterDownloadNotified))) {
                MaterialCenterHelper.setSubCategoryNew(entity.getSubCategoryId(), true);
                filterDownloadNotified = true;
                EventBus.getDefault()
                        .post(new MaterialPackageDownloadEvent(subCategoryId, false));
            }
            if (status == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED || status == DownloadEntity.DOWNLOAD_STATUS_PAUSE) {
                updateDownloadingText();
            }
        }
    }


    /**
     * Without a batch or progress, this only redraws the buttons. Otherwise the event must carry
     * entities, belong to this page's collection (the same id getSpecialTopicId returns), and
     * leave no pending downloads; then the result is shown and the batch flags are cleared.
     * handlePageDownloaded runs while batchDownloading is still true, which showBatchResult reads
     * in its retry check.
     */
    @Override
    public void onEventPageDownloadStatusChanged(MaterialDownloadManager.MaterialSetCompleteEvent event) {
        if (!batchDownloading && !downloadInProgress) {
            refreshUi();
        } else if (event != null && adapter != null && event.entities != null
                && (!isSpecialTopic || event.collectionId == subModule.getSubModuleSpecialTopicId())
                && (isSpecialTopic || event.collectionId == categoryId)
                && getDownloadingCount() <= 0) {
            handlePageDownloaded(event);
            batchDownloading = false;
            if (categoryKey != null) {
                downloadStateMap.put(categoryKey, false);
            }
            downloadInProgress = false;
            cancelled = false;
            refreshUi();
        }
    }

    /**
     * Entries still paused or un-downloaded count as failed. The local allowNonWifi, which shadows
     * the field, turns true when any entry reports isWifi and decides whether a retry can be
     * offered.
     */
    private void handlePageDownloaded(MaterialDownloadManager.MaterialSetCompleteEvent event) {
        batchFailed = false;
        pendingMaterials.clear();
        boolean allowNonWifi = false;
        for (MaterialEntity entity : event.entities) {
            if (!allowNonWifi && entity.isWifi()) {
                allowNonWifi = true;
            }
            if (entity.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_PAUSE && entity.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_UN_DOWNLOAD) {
                continue;
            }
            pendingMaterials.add(entity);
        }

        if (pendingMaterials.size() > 0) {
            showBatchResult(allowNonWifi, pendingMaterials);
        } else {
            finishDownloadUi();
        }
    }

    /**
     * Sets cancelled and batchFailed, so the count text stops updating and no retry is offered. It
     * also stores false for the key, hides the cancel button and hides the panel after a second.
     */
    private void cancelBatch() {
        cancelled = true;
        batchFailed = true;
        if (categoryKey != null) {
            downloadStateMap.put(categoryKey, false);
        }
        if (cancelButton.getVisibility() != View.GONE) {
            cancelButton.setVisibility(View.GONE);
        }
        scheduleShowHide(false, true, true);
    }

    /**
     * Shows the failure count or "finished", stores false for the key, shows the panel now and
     * hides it after 1000 ms.
     */
    private void showBatchResult(boolean allowNonWifi, List<MaterialEntity> failed) {
        int failedNum = failed.size();
        if (failedNum > 0) {
            downloadingNumText.setText(getString(R.string.meitu_material_center__batch_download_fail, failedNum));
        } else {
            downloadingNumText.setText(R.string.download_finished);
        }
        if (cancelButton.getVisibility() != View.GONE) {
            cancelButton.setVisibility(View.GONE);
        }
        if (categoryKey != null) {
            downloadStateMap.put(categoryKey, false);
        }
        scheduleShowHide(true, true, false);
        scheduleShowHide(false, true, true);
        // Failures lead to a retry dialog only when a batch or progress is active, some entry had
        // isWifi, the device is not on Wi-Fi, and the batch was not cancelled. For example, a
        // running batch on mobile data with failures reopens tryBatchDownload with insist set and
        // the failed list. Otherwise only VIP pages get a toast.
        if (failedNum > 0) {
            batchFailed = true;
            boolean hasEnableNetwork = NetworkUtils.isWifi(BaseApplication.getBaseApplication());
            // The first clause groups as (!batchDownloading && !downloadInProgress), so any one of
            // these conditions skips the retry.
            if (!batchDownloading && !downloadInProgress || !allowNonWifi || hasEnableNetwork || cancelled) {
                if (isVipSpecialTopic) {
                    ToastUtils.showText(getString(R.string.download_fail));
                }
            } else {
                tryBatchDownload(true, false, failed);
            }

        } else {
            batchFailed = false;
            finishDownloadUi();
        }
    }

    /**
     * Outside a batch, the panel follows the normal threshold rule; in a batch, it shows
     * "finished" and hides after a second.
     */
    private void finishDownloadUi() {
        if (!batchDownloading) {
            updateDownloadProgress(5);
        } else {
            downloadingNumText.setText(R.string.download_finished);
            if (cancelButton.getVisibility() != View.GONE) {
                cancelButton.setVisibility(View.GONE);
            }
            if (categoryKey != null) {
                downloadStateMap.put(categoryKey, false);
            }
            scheduleShowHide(true, true, false);
            scheduleShowHide(false, true, true);
        }
    }

    /**
     * After a failure the failure text is left as it is; during downloads, only a positive count
     * replaces the text.
     */
    private void updateDownloadingText() {
        if (batchFailed) {
            return;
        }
        if (batchDownloading || downloadInProgress) {
            int count = getDownloadingCount();
            if (count > 0) {
                downloadingNumText.setText(getString(R.string.meitu_material_center__batch_downloading_tips, count));
            }
        } else {
            updateDownloadProgress(5);
        }
    }

    /**
     * 1 when no user account exists or the token check failed, 2 for a signed-in non-member, 3 for
     * a VIP; only 3 enables the member download button.
     */
    private int vipLevel = 1;

    public void setVipLevel(int level) {
        this.vipLevel = level;
    }

    /**
     * Shows a loading dialog and runs MemberInfoTask through a TaskWorkFlow built on the first
     * call and reused afterwards. On success the level is set; with requireVip, a VIP goes
     * straight into onRightNaviClick without the member panel, and otherwise the buttons refresh
     * and the panel is shown, faded in when no download was requested. On failure, an account
     * error resets the level to 1, and any other error falls back to the cached member state.
     */
    public void checkVipThenDownload(boolean download) {
        requireVip = download;
        Activity activity = getAliveActivity();
        if (activity != null) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(true);
                loadingDialog.setOnKeyListener((dialog, keyCode, event) -> onLoadingDialogKey(keyCode));
            }
            loadingDialog.show();
            if (accountTask == null) {
                if (accountWorkflow == null) {
                    accountWorkflow = new MemberInfoTask();
                }
                accountTask = new TaskWorkFlow(activity, new TaskWorkFlow.WorkFlowListener() {
                    @Override
                    public void onTaskFinished(AbsTask task, boolean canceled) {
                        // Results that arrive after the activity is gone are ignored.
                        if (task instanceof MemberInfoTask && getAliveActivity() != null) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            UserMemberInfo info = ((MemberInfoTask) task).getMemberInfo();

                            if (info != null) {
                                boolean isVip = info.getIsVip();
                                setVipLevel(isVip ? 3 : 2);
                                if (requireVip && isVip) {
                                    EventReporter.reportEventWithParam(AnalyticsEvents.scbMaterialDownload, "素材包ID", subCategoryId + "");
                                    onRightNaviClick();
                                    return;
                                }
                                refreshUi();
                            }
                            showMemberPanel(!requireVip);
                        }
                    }

                    @Override
                    public void onTaskCanceled(AbsTask task, int errorCode) {
                        if (getAliveActivity() != null) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            if (AccountHelper.isAccountErrorCode(errorCode)) {
                                setVipLevel(1);
                                refreshUi();
                                ToastUtils.showText(getString(R.string.access_token_error));
                            } else {
                                ToastUtils.show(R.string.feedback_error_network);
                                // Without an account the level is 1; with one, the cached VIP
                                // state picks 3 or 2.
                                setVipLevel(AccountHelper.isCurrentUserCreated() ? MemberInfoTask.isCurrentUserVip() ? 3 : 2 : 1);
                                refreshUi();
                            }
                            showMemberPanel(!requireVip);
                        }

                    }

                    @Override
                    public void onTaskStatus(AbsTask task, int progress) {

                    }
                }, true, accountWorkflow);
            }
            // The sub category id is passed to the workflow only when a download was requested.
            if (requireVip) {
                accountWorkflow.setSubCategoryId(subCategoryId);
            }
            accountTask.start();
        }
    }

    /** Back key on the loading dialog cancels it and closes the page. */
    private boolean onLoadingDialogKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK && loadingDialog.isShowing()) {
            try {
                loadingDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Activity activity = getAliveActivity();
            if (activity != null) {
                activity.finish();
            }
        }
        // Returning false leaves the key to the dialog's default handling.
        return false;
    }

    /**
     * Before the member layout exists, the request is remembered in memberStatusPending. With show
     * set, the layout fades to full alpha over 500 ms and becomes visible when the animation
     * starts; otherwise it becomes visible at once.
     */
    public void showMemberPanel(final boolean show) {
        if (memberStatusLayout != null) {
            memberStatusPending = false;
            if (show) {
                memberStatusLayout.animate().alpha(1.0F).setDuration(500L).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        memberStatusLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }
                }).start();
            } else {
                memberStatusLayout.setVisibility(View.VISIBLE);
            }

        } else {
            memberStatusPending = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventVipStatusChange(IntValueHolder holder) {
        // Ignores events that carry the current level.
        if (holder != null && holder.getValue() != vipLevel) {
            int level = holder.getValue();
            setVipLevel(level);
            refreshUi();
        }
    }

    /** Handles clicks and image loading of the material items. */
    class MaterialItemListener implements PreloadRecycleAdapter.ItemActionListener {

        private MaterialItemListener() {
        }

        @Override
        public void loadImage(String url, ImageView imageView) {

            // The last flag is true for every category except sticker, magic pen, special topic
            // and NON_EXIST.
            FragmentMaterialShow.this.loadImage(url, imageView, true, true,
                    category.getCategoryId() != Category.STICKER.getCategoryId() && category
                            .getCategoryId() != Category.MAGIC_PEN.getCategoryId() && category
                            .getCategoryId() != Category.SPECIAL_TOPIC.getCategoryId() && category
                            .getCategoryId() != Category.NON_EXIST.getCategoryId());
        }

        @Override
        public void onItemClick(View parent) {
            if (subModuleEntity == null) {
                return;
            }
            // The preview dialog lists only sticker and magic pen materials. On artist pages the
            // list is rebuilt on every click; elsewhere only the first click creates it. The
            // clicked material, read from the view tag, is then selected.
            if (downloadPopup == null || isArtistPage) {
                final List<MaterialEntity> materials = new ArrayList<>();
                adapter.setHeaderFullSpan(new PreloadRecycleAdapter.ResultVisitor() {
                    @Override
                    public boolean accept(MaterialEntity material) {
                        if (material.getCategoryId() == Category.STICKER.getCategoryId()
                                || material.getCategoryId() == Category.MAGIC_PEN.getCategoryId()) {
                            materials.add(material);
                        }
                        return false;
                    }

                    @Override
                    public Object getResult() {
                        return null;
                    }

                    @Override
                    public void reset() {

                    }
                });
                if (downloadPopup == null) {
                    downloadPopup = new MaterialPreviewDialog(getActivity(), materials, FragmentMaterialShow.this);
                    downloadPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            refreshAdapter();
                        }
                    });
                } else {
                    downloadPopup.setMaterials(materials);
                }
            }

            try {
                MaterialEntity selected = (MaterialEntity) parent.getTag(R.id.tag_material_show_material);
                if (selected != null) {
                    downloadPopup.selectMaterial(selected);
                }
            } catch (Throwable throwable) {
                // A failure reading the tag or selecting the material is logged as a warning.
                Debug.logWarning(throwable);
            }
        }

        /**
         * Unsupported versions show the update dialog; supported ones go through
         * handleMaterialClick, so they are downloaded or applied according to their status.
         */
        @Override
        public void onCoverClick(View parent) {
            try {
                MaterialEntity entity = (MaterialEntity) parent.getTag(R.id.tag_material_show_material);
                if (entity != null) {
                    if (!UpdateController.isVersionSupported(entity)) {
                        if (itemWifiHintDialog == null) {
                            itemWifiHintDialog = new UpdateController(getActivity());
                        }
                        itemWifiHintDialog.showUpdateDialog();
                    } else {
                        handleMaterialClick(entity);
                    }
                }
            } catch (Throwable throwable) {
                Debug.logWarning(throwable);
            }
        }

        /**
         * Unlike the cover click, this applies a supported material directly without checking its
         * download status.
         */
        @Override
        public void onPreviewClick(View view) {
            MaterialEntity entity = (MaterialEntity) view.getTag(R.id.tag_material_show_material);
            if (entity != null) {
                if (!UpdateController.isVersionSupported(entity)) {
                    if (itemWifiHintDialog == null) {
                        itemWifiHintDialog = new UpdateController(getActivity());
                    }
                    itemWifiHintDialog.showUpdateDialog();
                } else {
                    boolean dragMode = showType != 1;
                    if (category != null && category.getCategoryId() == Category.FILTER.getCategoryId()) {
                        EventReporter.onEvent(AnalyticsEvents.filterdetailuseclick);
                    }
                    ModuleBridge.applyMaterial(getActivity(), FragmentMaterialShow.this, entity, false, dragMode);
                }
            }
        }
    }

    private static final class FragmentMessageHandler extends WeakReferenceHandler<FragmentMaterialShow> {
        public FragmentMessageHandler(FragmentMaterialShow uiTask) {
            super(uiTask);
        }

        @Override
        protected void handleMessage(FragmentMaterialShow uiTask, Message message) {
            switch (message.what) {
                case 3:
                    if (uiTask.isUiAvailable()) {
                        uiTask.refreshUi();
                    }
                    uiTask.refreshAdapter();
                    uiTask.updateDownloadProgress(0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Its fields are overwritten by each delayed scheduleShowHide, and the previous post is
     * removed first, so one instance serves every delayed toggle.
     */
    private class DelayedPanelToggle implements Runnable {
        public boolean show;
        public boolean animate;

        @Override
        public void run() {
            setPanelVisible(show, animate);
        }
    }

    /**
     * Launches the notification prompt only while the activity is alive.
     */
    final void openDownloadCenter() {
        Activity activity = getAliveActivity();
        if (activity != null) {
            new TurnOnNotificationDialog.Launcher().launch(activity);
        }
    }

    /**
     * cancelBatch updates the flags and the UI first. A TaskDialog then gathers every material
     * still downloading and cancels them in the download manager; when none is downloading, the
     * visitor's list stays null and no cancel is issued.
     */
    public class CancelDownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            cancelBatch();

            new TaskDialog(getActivity(), true) {
                @Override
                public void doWork() {

                    List entities = adapter
                            .setHeaderFullSpan(new PreloadRecycleAdapter.ResultVisitor() {
                                List<MaterialEntity> collected;

                                @Override
                                public Object getResult() {
                                    return currentResult();
                                }

                                @Override
                                public void reset() {

                                }

                                @Override
                                public boolean accept(MaterialEntity material) {
                                    if (material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING) {
                                        if (collected == null) {
                                            collected = new ArrayList<>();
                                        }
                                        collected.add(material);
                                    }
                                    return false;
                                }

                                public List<MaterialEntity> currentResult() {
                                    return collected;
                                }
                            });
                    if (entities != null) {
                        MaterialDownloadManager.getInstance().cancel(entities);
                    }
                }
            }.execute();
        }
    }

    /**
     * Stored for initViews. It acts only on artist pages that have a list: 0 finishes a load-more
     * round, 1 marks all data loaded, and 2 resets loading.
     */
    public void setLoadState(int state) {
        this.loadState = state;
        if (loadMoreRecyclerView != null && isArtistPage) {
            switch (state) {
                case 0:
                    loadMoreRecyclerView.finishLoadMore();
                    break;
                case 1:
                    loadMoreRecyclerView.setAllDataLoaded();
                    break;
                case 2:
                    loadMoreRecyclerView.resetLoading();
                    break;
                default:
                    break;
            }
        }
    }
}
