/*
 * Shows a tabbed, paged list of downloadable materials for one sub-module, chosen by intent
 * extras. onCreate reads the extras, plus saved state for the puzzle module, and builds one
 * FragmentMaterialShow per category tab through initViews. loadMaterials then fetches data in one
 * of two ways: from the artist entry it pages through a DataRequest cursor, otherwise it makes one
 * async MaterialCenterHelper call. Both paths end in onMaterialsLoaded or onLoadError on the UI
 * thread, which may add or drop the trailing special-topic tab, push tabs and data into the
 * MaterialCategoryTabs adapter and dismiss the loading dialog. EventBus download events go to
 * every fragment the adapter holds, between registration in onCreate and unregistration in
 * onDestroy.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.library.uxkit.widget.LoadingDialog;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.res.ResourcesUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.activity.AbsWebviewH5Activity;
import com.renvozo.meitupic.materialcenter.core.DataRequest;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;
import com.renvozo.meitupic.materialcenter.core.baseentities.Module;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.module.CursorModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SpecialTopicEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;
import com.renvozo.meitupic.materialcenter.core.downloadservice.MaterialDownloadManager;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtcommunity.widget.loadMore.LoadMoreListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityMaterialsView extends AbsWebviewH5Activity implements View.OnClickListener,
        LoadMoreListener {
    /**
     * Latest cursor page from the artist request, set only on that path. onLoadMore reads its next
     * cursor from here, and onMaterialsLoaded turns it into each fragment's load state.
     */
    CursorModuleEntity selectedMaterial;
    /**
     * Shared by every tab fragment through attachFragment; it is also the source of the fragment
     * list that the EventBus handlers iterate.
     */
    MaterialCategoryTabs pagerAdapter;
    ToolbarTitleController titleController;
    LoadingDialog loadingDialog;
    /**
     * When the extra is absent this falls back to the id of SubModule.NON_EXIST.
     */
    Long subModuleId; // 当前模块ID
    /**
     * Assigned only on the artist path, so it stays null otherwise; onDestroy cancels it when set.
     */
    private DataRequest loader;

    /**
     * 当前是否为VIP特殊专题
     */
    boolean isVipSpecialTopic = false;
    /**
     * Read from the "tabbarSelected" extra. It must lie within the sub-category count or
     * initSubModuleTabs finishes the activity.
     */
    private int selectedTabIndex = 0; // 当前打开的TAB

    /**
     * Becomes true on the first successful load and is never reset. From then on handleErrorCode
     * ignores errors, so pages already shown are not released.
     */
    boolean dataLoaded = false;

    private int enterFromValue = 65536; // 进入模块位置标识(统计用)
    /**
     * Picks the data source in loadMaterials: 1 uses parent id 8 and allows a special-topic tab, 2
     * loads a SpecialTopicEntity under parent 4, and any other value uses parent 2.
     */
    private int showType = 0;

    private final MaterialEventSubscriber eventSubscriber = new MaterialEventSubscriber();
    /**
     * 判断当前是否只显示某特定分类素材
     */
    private boolean showSpecificCategoryOnly;
    /**
     * Only the PUZZLE module reads this from extras or saved state; every other module forces -1.
     */
    private Long categoryId = -1L; // 当前显示的是哪个分类(如果是只显示某特定分类素材的话)
    /**
     * 当前SubModule尝试加载子分类材料的Fragment
     */
    List<FragmentMaterialShow> tabFragments = new ArrayList<FragmentMaterialShow>();
    private List<String> tabTitles = new ArrayList<String>();
    boolean isFromArtist = false;
    private SubModule subModule;
    private ToolbarRightController toolbarRightController;

    /**
     * Call order matters here: the extras and the module checks must set the fields before
     * initViews builds tabs from them, and initViews must create the dialog and title controller
     * that loadMaterials uses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        isFromArtist = intent.getBooleanExtra("is_from_artist", false);
        // The caller chooses between a scrollable tab strip and the fixed layout; both layouts
        // must contain every view id this class looks up.
        if (intent.getBooleanExtra("intent_extra_use_scrollable_tab", false)) {
            setContentView(R.layout.meitu_material_center__materialview_scrollable_tab);
        } else {
            setContentView(R.layout.meitu_material_center__materialview);
        }

        EventBus.getDefault().register(eventSubscriber);

        enterFromValue = intent.getIntExtra("key_enter_from_value_for_statistics", 65536);
        showType = intent.getIntExtra("key_enter_from_value_for_show_type", 0);

        subModuleId = intent.getLongExtra("intent_extra_sub_module_id",
                SubModule.NON_EXIST.getSubModuleId());

        isVipSpecialTopic =
                intent.getBooleanExtra("intent_extra_is_vip_special_topic", false);

        subModule = SubModule.getSubModule(subModuleId);

        Module module = null;
        if (subModule != null) {
            module = Module.getModuleByModuleId(subModule.getModuleId());
        }

        // Only the puzzle module supports showing a single category. Saved state wins over the
        // intent, so a recreated activity keeps the category it was showing; otherwise
        // showSpecificCategoryOnly keeps its default of false.
        if (module != null && module == Module.PUZZLE) {
            if (savedInstanceState != null) {
                showSpecificCategoryOnly =
                        savedInstanceState.getBoolean("intent_extra_show_specific_category_only");
                categoryId = savedInstanceState.getLong("typeId", -1);
            } else {
                showSpecificCategoryOnly =
                        intent.getBooleanExtra("intent_extra_show_specific_category_only", false);
                categoryId = intent.getLongExtra("typeId", -1);
            }
        } else {
            categoryId = -1L;
        }

        initViews(savedInstanceState);
        loadMaterials();
    }

    /**
     * Saves exactly the two values that onCreate restores for the puzzle module.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("intent_extra_show_specific_category_only", showSpecificCategoryOnly);
        outState.putLong("typeId", categoryId);
    }

    /**
     * View.setElevation exists only from Lollipop, so older devices keep the default look.
     * refreshTabs calls this once two or more tabs exist.
     */
    private void removeTopBarElevation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.Material_Top).setElevation(0);
        }
    }

    /**
     * Clears the sub-module's new flag so it is no longer marked once viewed, then cancels the
     * artist request if one was made.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        MaterialCenterHelper.setSubModuleNew(subModuleId, false);

        EventBus.getDefault().unregister(eventSubscriber);
        if (loader != null) {
            loader.cancelRequest();
        }
    }


    @Override
    public boolean isToolbarEnabled() {
        return true;
    }

    /**
     * FILTER and VIP special-topic screens hide the top bar and show a close button instead; the
     * VIP screen uses its own member close button.
     */
    private void initViews(Bundle savedInstanceState) {
        findViewById(R.id.btn_back).setOnClickListener(this);

        if (subModule == SubModule.FILTER || isVipSpecialTopic) {
            findViewById(R.id.Material_Top).setVisibility(View.GONE);
            Button btnCancel;
            if (!isVipSpecialTopic) {
                btnCancel = (Button) findViewById(R.id.btn_close);
            } else {
                btnCancel = (Button) findViewById(R.id.btn_member_close);
            }

            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(this);
        }

        toolbarRightController = new ToolbarRightController<>(this);

        pagerAdapter = new MaterialCategoryTabs<>(this, getSupportFragmentManager());

        titleController = new ToolbarTitleController<>(this);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        // Cancelling the loading dialog, which setCancelable allows, starts the sub-module
        // download through MaterialCenterHelper.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MaterialCenterHelper.startDownload(subModuleId);
            }
        });

        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back while loading cancels the dialog, which fires the cancel listener above,
                // and then closes the screen. Returning false leaves the key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && loadingDialog.isShowing()) {
                    try {
                        loadingDialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                }
                return false;
            }
        });

        Bundle bundle = getIntent().getExtras();
        String title = bundle.getString("extra_title");

        // An empty or missing title leaves the layout's own title in place; loadMaterials and
        // onMaterialsLoaded may still overwrite it later.
        if (!TextUtils.isEmpty(title)) {
            titleController.setTitle(title);
        }

        // A sub-module found for the id gets one tab per sub-category type. An unknown id, where
        // the lookup returns null, gets a single untitled default tab instead.
        SubModule subModule = SubModule.getSubModule(subModuleId);
        if (this.subModule == null) {
            initDefaultTab(savedInstanceState);
        } else {
            if (subModule != null) {
                initSubModuleTabs(savedInstanceState, subModule);
            }
        }
    }

    /**
     * 初始化特定子模块，指定类型的素材Tab
     */
    private void initSubModuleTabs(Bundle savedInstanceState, SubModule subModule) {
        // A sub-module with no category types has nothing to show, so the screen closes.
        Category[] subCategoryTypes = subModule.getSubCategoryTypes();

        if (subCategoryTypes == null || subCategoryTypes.length < 1) {
            finish();
            return;
        }

        // In single-category mode only the matching category adds a title. If none matches, no
        // title is added here and addCategoryTabs adds no fragment either.
        if (showSpecificCategoryOnly) {
            for (Category subCategoryType : subCategoryTypes) {
                if (subCategoryType.getCategoryId() == categoryId) {
                    String item = ResourcesUtils.getString(subCategoryType.getCategoryNameResId());
                    tabTitles.add(item);
                    break;
                }
            }
        } else {
            for (Category subCategoryType : subCategoryTypes) {
                String item = ResourcesUtils.getString(subCategoryType.getCategoryNameResId());
                // 名称较长时去掉"边框"二字
                if (item.length() > 2 && item.contains("\u8fb9\u6846")) {
                    item = item.replace("\u8fb9\u6846", "");
                }
                tabTitles.add(item);
            }
        }
        // An out-of-range index, for example 5 with 3 category types, closes the screen before any
        // fragment is attached.
        selectedTabIndex = getIntent().getExtras().getInt("tabbarSelected", 0);
        if (selectedTabIndex < 0 || selectedTabIndex >= subCategoryTypes.length) {
            //即将跳转的列表越界，则关闭
            finish();
            return;
        }
        //子模块具体分类Fragment添加
        addCategoryTabs(savedInstanceState, subCategoryTypes);

        //追加特殊专题
        if (showType == 1 && this.subModule != SubModule.FILTER) {
            FragmentMaterialShow fragment = createSpecialTopicTab(savedInstanceState, true);
            if (fragment != null) {
                tabTitles.add(getString(Category.SPECIAL_TOPIC.getCategoryNameResId()));
                tabFragments.add(fragment);
            }
        }
    }

    /**
     * A single page at adapter position 0 with an empty title; its fragment is always created with
     * show type 2.
     */
    private void initDefaultTab(Bundle savedInstanceState) {
        FragmentMaterialShow fragment = null;

        // After recreation the adapter is asked for the page already instantiated at position 0. A
        // new fragment is built only when that returns null.
        if (savedInstanceState != null) {
            fragment = (FragmentMaterialShow) pagerAdapter.getInstantiatedItem(0);
        }

        if (fragment == null) {

            fragment = FragmentMaterialShow
                    .newInstance(subModuleId, enterFromValue, 2, isFromArtist);
        }

        attachFragment(fragment);

        tabFragments.add(fragment);

        tabTitles.add("");
    }

    /**
     * Clears the fragments but not tabTitles. Each call passes the position in the category array,
     * which is what addCategoryTab uses to find a restored page.
     */
    private void addCategoryTabs(Bundle b, Category[] categorys) {
        tabFragments.clear();
        if (showSpecificCategoryOnly) {
            for (int i = 0; i < categorys.length; i++) {
                if (categorys[i].getCategoryId() == categoryId) {
                    addCategoryTab(b, categorys[i], i);
                    break;
                }
            }
        } else {
            for (int i = 0; i < categorys.length; i++) {
                addCategoryTab(b, categorys[i], i);
            }
        }
    }

    /**
     * Reuses the page instantiated at this index only when restoring; otherwise it creates a
     * fragment for the category with the current show type.
     */
    private void addCategoryTab(Bundle b, Category category, int index) {
        FragmentMaterialShow fragment = null;
        if (b != null) {
            fragment = (FragmentMaterialShow) pagerAdapter.getInstantiatedItem(index);
        }

        if (fragment == null) {
            fragment = FragmentMaterialShow.newInstance(category.getCategoryId(),
                    enterFromValue, showType, isFromArtist);
        }

        attachFragment(fragment);

        tabFragments.add(fragment);
    }

    private void loadMaterials() {
        // Shown before either request starts. It is dismissed by onLoadResult, onLoadError or
        // onMaterialsLoaded, and cancelling it starts a download.
        loadingDialog.show();
        final CategoryEntityProvider provider;
        final int categoryParentId;

        switch (showType) {
            case 1: {
                categoryParentId = 8;
                provider = new CategoryEntityProvider();
                if (!isFromArtist) {
                    String moreMaterials = getString(R.string.more_material);
                    titleController.setTitle(moreMaterials);
                }

                break;
            }
            case 2: {
                categoryParentId = 4;
                provider = new SpecialTopicEntity();
                break;
            }
            default: {
                categoryParentId = 2;
                provider = new CategoryEntityProvider();
                break;
            }
        }

        // Artist path: every successful page is wrapped in a new ModuleEntity and appended to the
        // same captured provider. The adapter therefore receives the accumulated pages each time,
        // not only the newest one.
        if (isFromArtist) {
            final CategoryEntityProvider capturedProvider = provider;
            loader = new DataRequest<CursorModuleEntity>() {
                // Stays true until the first success, so an error before any page counts as a
                // first-page error and rebuilds the tabs.
                private boolean firstLoad = true;

                @Override
                protected void onSuccess(CursorModuleEntity result) {
                    // the request only fills the parsed lists: the shown materials are built here
                    result.onSortData();
                    selectedMaterial = result;
                    ModuleEntity moduleEntity = new ModuleEntity();
                    moduleEntity.getSubModules().add(result);
                    capturedProvider.getModuleEntities().add(moduleEntity);
                    onMaterialsLoaded(capturedProvider, firstLoad);
                    firstLoad = false;
                }

                @Override
                protected void onError(int code) {
                    onLoadError(code, firstLoad);
                }
            };
            // Starts the first page. onLoadMore drives the following pages through handleResult.
            loader.refresh();
        } else {
            // A puzzle screen with default show type that is limited to category 12 loads by id
            // 12; every other case loads by the sub-module id.
            long id =
                    (categoryParentId == 2
                            && showSpecificCategoryOnly && categoryId > 0)
                            ? categoryId
                            : subModuleId;

            // Every callback from this path reports isFirstPage as true, so each data delivery
            // re-runs the tab adjustment.
            MaterialCenterHelper.loadMaterialsAsync(provider, categoryParentId, id,
                    new MaterialCenterHelper.LoadListener() {
                @Override
                public void onLoadingChanged(boolean loading) {
                    onLoadResult(loading);
                }

                @Override
                public void onDataLoaded(CategoryEntityProvider provider) {
                    onMaterialsLoaded(provider, true);
                }

                @Override
                public void onStatusChanged(int errorCode) {
                    onLoadError(errorCode, true);
                }
            });
        }

    }

    /**
     * Receives the loading flag from the listener. The dialog is dismissed, on the UI thread, only
     * when loading turns false.
     */
    private void onLoadResult(boolean finished) {
        if (!finished) {
            securelyRunOnUiThread(() -> {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * Runs on the UI thread. It rebuilds tabs for a first-page failure, reports the error, then
     * dismisses the dialog.
     */
    private void onLoadError(int errorCode, boolean isFirstPage) {
        securelyRunOnUiThread(() -> {
            if (isFirstPage) {
                refreshTabs();
            }
            // A VIP topic with no data yet brings back the top bar that initViews hid, and hides
            // the member close button, so the regular back button is used.
            if (isVipSpecialTopic && !dataLoaded) {
                findViewById(R.id.Material_Top).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_member_close).setVisibility(View.GONE);
            }
            handleErrorCode(errorCode);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Applies only on the artist path after at least one page arrived: the failed page
            // shows a toast and sets load state 2 on every fragment.
            if (tabFragments != null && isFromArtist && selectedMaterial != null) {
                ToastUtils.show(R.string.feedback_error_network);
                for (FragmentMaterialShow fragment : tabFragments) {
                    if (fragment != null) {
                        fragment.setLoadState(2);
                    }
                }
            }
        });
    }

    /**
     * 只保留属于当前分类的素材，并移除因此变空的子分类
     */
    private void filterSpecialTopicMaterials(CategoryEntityProvider pagedProvider) {
        if (pagedProvider != null) {
            // Whether anything is filtered depends only on categoryId, through
            // Category.isNeedFilterMaterialsInSpecialTopic. The provider is changed in place
            // before the adapter sees it.
            if (Category.isNeedFilterMaterialsInSpecialTopic(categoryId)) {
                for (ModuleEntity moduleEntity : pagedProvider.getModuleEntities()) {
                    Collection<SubModuleEntity> subModuleEntities = moduleEntity.getSubModules();

                    for (SubModuleEntity subModuleEntity : subModuleEntities) {
                        List<CategoryEntity> entityList = subModuleEntity.getCategories();
                        if (entityList != null) {
                            for (CategoryEntity categoryEntity : entityList) {
                                List<SubCategoryEntity> categoryList = categoryEntity.getAllCategoryMaterials();
                                if (categoryList != null) {
                                    for (Iterator<SubCategoryEntity> categoryIterator = categoryList.iterator(); categoryIterator.hasNext(); ) {
                                        SubCategoryEntity subCategoryEntity = categoryIterator.next();
                                        List<MaterialEntity> materials = subCategoryEntity.getMaterials();
                                        // Removal goes through the iterators so both loops stay
                                        // valid, since removing from a list during a for-each loop
                                        // throws ConcurrentModificationException. For example,
                                        // with categoryId 12, a sub-category holding materials of
                                        // categories 12, 12 and 30 keeps two, while one holding
                                        // only 30 is removed.
                                        for (Iterator<MaterialEntity> materialIterator = materials.iterator(); materialIterator.hasNext(); ) {
                                            MaterialEntity materialEntity = materialIterator.next();
                                            if (materialEntity.getCategoryId() != categoryId) {
                                                materialIterator.remove();
                                            }
                                        }
                                        if (materials.isEmpty()) {
                                            categoryIterator.remove();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the UI thread. On the first page the tab set is finalised and pushed with
     * refreshTabs before updateMaterialData, so the data reaches the final list of fragments.
     */
    public void onMaterialsLoaded(CategoryEntityProvider pagedProvider, boolean isFirstPage) {
        securelyRunOnUiThread(() -> {
            dataLoaded = true;
            filterSpecialTopicMaterials(pagedProvider);
            // A special-topic provider supplies its own toolbar title, except on the VIP screen,
            // which keeps its title.
            if (pagedProvider instanceof SpecialTopicEntity) {
                SpecialTopicEntity entity = (SpecialTopicEntity) pagedProvider;
                if (!isVipSpecialTopic) {
                    titleController.setTitle(entity.getTitle());
                }
            }
            if (isFirstPage) {
                adjustSpecialTopicTab(pagedProvider);
                refreshTabs();
                MaterialCenterHelper.setSubModuleNew(subModuleId, false);
            }
            pagerAdapter.updateMaterialData(pagedProvider);
            if (tabFragments != null && isFromArtist) {
                for (FragmentMaterialShow fragment : tabFragments) {
                    if (fragment != null) {
                        // With no page yet the state is 2, an empty next cursor gives 1, and a
                        // remaining cursor gives 0.
                        fragment.setLoadState(selectedMaterial != null
                                ? TextUtils.isEmpty(selectedMaterial.getNextCursor()) ? 1 : 0
                                : 2);
                        fragment.refreshData();
                    }
                }
            }
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Runs after every successful load, so a VIP screen re-checks the account each time
            // data arrives.
            updateVipState();
        });
    }

    /**
     * Acts only before any data has loaded, and every branch releases the adapter's pages. Code 1
     * also shows the network error, and code 2 also shows a toast.
     */
    private void handleErrorCode(int errorCode) {
        if (!dataLoaded) {
            switch (errorCode) {
                case 1: {
                    pagerAdapter.releasePages();
                    NetworkUtils.showNetworkError(this, -2);
                    break;
                }
                case 2: {
                    pagerAdapter.releasePages();
                    ToastUtils.show(R.string.meitu_material_center__unkwonError);
                    break;
                }
                default:
                    pagerAdapter.releasePages();
                    break;
            }
        }
    }

    /**
     * Only a VIP special topic is affected. With a created account the fragments get level 2 and
     * re-check their downloads; otherwise they get level 1 and hide the member panel.
     */
    final void updateVipState() {
        if (isVipSpecialTopic) {
            if (AccountHelper.isCurrentUserCreated()) {
                applyVipStatus(2);
                resetFragmentsState();
            } else {
                applyVipStatus(1);
            }
        }
    }

    /**
     * Unlike the other loops over tabFragments, this one does not skip null fragments.
     */
    private void applyVipStatus(int vipState) {
        if (tabFragments != null) {
            for (FragmentMaterialShow fragment : tabFragments) {
                fragment.setVipLevel(vipState);
                if (vipState == 1) {
                    fragment.showMemberPanel(false);
                }
            }
        }
    }

    private void resetFragmentsState() {
        if (tabFragments != null) {
            for (FragmentMaterialShow fragment : tabFragments) {
                fragment.checkVipThenDownload(false);
            }
        }
    }

    /**
     * Pushes the current titles and fragments, then reselects the tab chosen by the intent; with
     * two or more tabs the top bar loses its elevation.
     */
    final void refreshTabs() {
        pagerAdapter.setData(tabTitles, tabFragments);
        pagerAdapter.selectPage(selectedTabIndex);
        if (tabFragments.size() >= 2) {
            removeTopBarElevation();
        }
    }

    /**
     * 根据数据中是否有特殊专题素材，追加或移除特殊专题Tab
     */
    private void adjustSpecialTopicTab(CategoryEntityProvider provider) {
        // The special-topic tab is always the last tab, after one tab per category type. A tab
        // count above the category count means it is present. For example, with 3 types and 3
        // tabs, special data appends a 4th tab, and a later first page without such data removes
        // it.
        if (showType == 1 && subModule != null && subModule.getSubCategoryTypes() != null
                && subModule != SubModule.FILTER) {
            boolean hasSpecialTopicMaterials = false;
            for (ModuleEntity moduleEntity : provider.getModuleEntities()) {
                Collection<SubModuleEntity> subModuleEntities = moduleEntity.getSubModules();
                for (SubModuleEntity subModuleEntity : subModuleEntities) {
                    if (subModuleEntity.getSubModuleId() == subModuleId) {
                        List<CategoryEntity> subCategoryEntitys =
                                subModuleEntity.getCategories();

                        // Only the last category entry of this sub-module is checked; a null or
                        // empty list gives -1, and the check is skipped.
                        int specialTopicIndex = subCategoryEntitys == null ? -1 : subCategoryEntitys.size() - 1;
                        if (specialTopicIndex >= 0
                                && subCategoryEntitys.get(specialTopicIndex).getCategoryId() == 9998L
                                && subCategoryEntitys.get(specialTopicIndex).getAllCategoryMaterials().size() > 0) {
                            hasSpecialTopicMaterials = true;
                        }
                    }
                }
            }
            if (hasSpecialTopicMaterials) {
                if (tabFragments.size() <= subModule.getSubCategoryTypes().length) {
                    tabTitles.add(getString(Category.SPECIAL_TOPIC.getCategoryNameResId()));
                    tabFragments.add(createSpecialTopicFragment());
                }
            } else {
                // 移除特殊专题
                if (tabFragments.size() > subModule.getSubCategoryTypes().length) {
                    tabTitles.remove(tabTitles.size() - 1);
                    tabFragments.remove(tabFragments.size() - 1);
                }
            }

            // The adapter gets the lists again even when nothing was added or removed.
            pagerAdapter.setData(tabTitles, tabFragments);
        }
    }


    /**
     * Back, close and member close all simply finish the screen.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btn_back || vId == R.id.btn_close) {
            finish();
        } else if (vId == R.id.btn_member_close) {
            finish();
        }
    }


    /**
     * 创建特殊专题相关界面
     */
    public FragmentMaterialShow createSpecialTopicFragment() {
        return createSpecialTopicTab(null, false);
    }

    /**
     * A restored special-topic page sits at the position equal to the category count, right after
     * the category tabs. With ignoreResume true and nothing restored, this returns null.
     */
    public FragmentMaterialShow createSpecialTopicTab(Bundle b, boolean ignoreResume) {
        FragmentMaterialShow fragment = null;
        if (b != null && subModule != null && subModule.getSubCategoryTypes() != null) {
            fragment = (FragmentMaterialShow) pagerAdapter.getInstantiatedItem(subModule.getSubCategoryTypes().length);
        }

        if (!ignoreResume && fragment == null) {
            fragment = FragmentMaterialShow.newInstance(Category.SPECIAL_TOPIC.getCategoryId(), enterFromValue,
                    showType, isFromArtist);
        }

        if (fragment != null) {
            attachFragment(fragment);
        }

        return fragment;
    }

    /**
     * Every tab fragment must pass through here before it is shown, so that it shares the adapter
     * and the toolbar controller.
     */
    private void attachFragment(MaterialListFragment fragment) {
        fragment.setPagerAdapter(pagerAdapter);
        fragment.setToolbarRightController(toolbarRightController);
    }

    /**
     * Only the artist path pages. It does nothing until the first page has set selectedMaterial,
     * and then passes that page and its next cursor to the loader.
     */
    @Override
    public void onLoadMore() {
        if (isFromArtist && loader != null) {
            if (selectedMaterial != null) {
                String cursor = selectedMaterial.getNextCursor();
                loader.handleResult(selectedMaterial, cursor);
            }
        }
    }

    /**
     * Binds the right toolbar button when constructed and forwards its clicks to the adapter's
     * current page.
     */
    public class ToolbarRightController<ActivityAsCentralController extends Activity & CentralController> extends
            AbsUIController<ActivityAsCentralController> implements View.OnClickListener {
        private TextView rightNaviView;

        public ToolbarRightController(ActivityAsCentralController centralController) {
            super(centralController);
            bindViews();
        }

        private void bindViews() {
            rightNaviView = (TextView) findViewById(R.id.btn_toolbar_right_navi);
            rightNaviView.setOnClickListener(this);
        }

        /**
         * Besides enabling or disabling the button, this swaps its text colour so a disabled
         * button looks dimmed.
         */
        public void setRightNaviEnabled(boolean enabled) {
            if (enabled) {
                rightNaviView.setEnabled(true);
                rightNaviView.setTextColor(ActivityMaterialsView.this.getResources()
                        .getColor(R.color.meitu_material_center__top_bar_title_text));
            } else {
                rightNaviView.setEnabled(false);
                rightNaviView.setTextColor(ActivityMaterialsView.this.getResources().getColor(R.color.c_d6d6d6));
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_toolbar_right_navi) {
                // Ignores the click when the adapter has no current page.
                MaterialListFragment f = (MaterialListFragment) pagerAdapter.getCurrentFragment();
                if (f != null) {
                    f.onRightNaviClick();
                }
            }
        }

    }

    /**
     * Holds the toolbar title view. loadMaterials, onMaterialsLoaded and initViews all set the
     * title through it.
     */
    public class ToolbarTitleController<ActivityAsCentralController extends Activity & CentralController> extends
            AbsUIController<ActivityAsCentralController> {
        private TextView titleView;

        public ToolbarTitleController(ActivityAsCentralController centralController) {
            super(centralController);
            bindViews();
        }

        private void bindViews() {
            titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

    }

    /**
     * Both handlers run on the main thread and ignore null events. Each event goes to every
     * fragment the adapter currently reports, not only the visible one.
     */
    public class MaterialEventSubscriber {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(MaterialEntity event) {
            if (event != null) {
                for (MaterialListFragment f : (List<MaterialListFragment>) pagerAdapter.getFragments()) {
                    f.onEventMaterialEntityDownloadStatusChanged(event);
                }
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(MaterialDownloadManager.MaterialSetCompleteEvent event) {
            if (event != null) {
                for (MaterialListFragment f : (List<MaterialListFragment>) pagerAdapter.getFragments()) {
                    f.onEventPageDownloadStatusChanged(event);
                }
            }
        }
    }

    /**
     * 从Fragment中打开
     */
    @ExportedMethod
    public static boolean startActivityMaterialsViewForResult(Fragment fragment, Intent intent, int requestCode) {
        // Redirects the caller's intent to this activity so its extras configure the screen; the
        // method always returns true.
        intent.setClass(fragment.getContext(), ActivityMaterialsView.class);
        fragment.startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * 从Activity中打开
     */
    @ExportedMethod
    public static boolean startActivityMaterialsViewForResult(Activity activity, Intent intent, int requestCode) {
        // Same as the fragment variant, but the launch and its result go through the activity.
        intent.setClass(activity, ActivityMaterialsView.class);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }
}
