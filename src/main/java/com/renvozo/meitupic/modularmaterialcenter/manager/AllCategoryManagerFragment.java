/*
 * Shows the manager's category lists in a ViewPager. The routine category page is always built,
 * and a member-space page with a custom two-tab strip is added when member space is enabled and
 * the loaded data has subcategories. setUserVisible(false) starts a foreground load behind a
 * loading dialog. Downloaded materials passed to addMaterial trigger a throttled background reload
 * through scheduleRefresh and refreshCategoriesIfIdle. Both loads fill the child fragments and
 * then call refreshTabs to rebuild the pages, sharing categoryData, loadingInProgress and the
 * dialog, while firstLoad and memberTabSelected carry the chosen default page across rebuilds.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.library.uxkit.widget.LoadingDialog;
import com.renvozo.library.uxkit.widget.TabLayoutUtils;
import com.renvozo.library.util.res.ResourcesUtils;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryData;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;
import com.renvozo.meitupic.materialcenter.core.baseentities.Module;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SpecialTopicEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.modularmaterialcenter.MaterialCategoryFragment;
import com.renvozo.meitupic.modularmaterialcenter.R;
import com.renvozo.mtxx.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the routine and member-space child fragments and forwards manager calls such as visibility,
 * the controller and item checks to them.
 */
public class AllCategoryManagerFragment extends BaseCategoryFragment implements View.OnClickListener {
    /**
     * Overwritten from the fragment arguments in onCreateView and passed on when the routine
     * fragment is created; the true default holds only before that or when the argument is absent.
     */
    private boolean fromMaterialCenter = true;
    private CategoryData categoryData;
    private CategoryListFragment routineFragment;
    private SubCategoryManagerFragment memberSpaceFragment;
    // 会员专区是否开启
    private boolean memberSpaceEnabled = AppConfig.isGoogleChannel() ? false : false;

    private TabLayout tabLayout;
    private View tabDivider;
    private LoadingDialog loadingDialog;
    private ViewPager viewPager;
    private TitledFragmentPagerAdapter pagerAdapter;
    private ActivityMaterialManager.MaterialCenterController materialManagerListener;
    /**
     * Custom tab views in page order, member space then routine, kept so they can be reattached
     * after setupWithViewPager repopulates the tabs.
     */
    private List<View> tabViews = new ArrayList<>();
    /**
     * Mirrors the last setUserVisible value and is reported to the host once the view is created.
     */
    boolean inSelectMode = false;
    /**
     * True when page 0 is current; setupTabLayout uses it to pick the page to show. It is set from
     * the first load's member data and afterwards from page changes.
     */
    private boolean memberTabSelected = false;
    /**
     * Lets refreshTabs rebuild the pages until the first member-space decision is made; it is
     * cleared only when member space is enabled.
     */
    private boolean firstLoad = true;

    /**
     * Parallel to pageTitles: the entries at each index are one page and its tab title, and
     * refreshTabs clears and refills both lists together.
     */
    List<Fragment> pageFragments = new ArrayList<>();
    List<String> pageTitles = new ArrayList<>();

    /**
     * Stores the flag in the arguments bundle, which the framework restores when it recreates the
     * fragment; onCreateView reads it back.
     */
    public static AllCategoryManagerFragment newInstance(boolean fromMaterialCenter) {
        AllCategoryManagerFragment fragment = new AllCategoryManagerFragment();
        Bundle args = new Bundle();
        args.putBoolean("fromMaterialCenter", fromMaterialCenter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected ListType getListType() {
        return ListType.CATEGORIES;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fromMaterialCenter = getArguments().getBoolean("fromMaterialCenter", true);
        return inflater.inflate(R.layout.meitu_material_center__fragment_all_category_manager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A failure in the base class setup is printed and ignored, so the views and content are
        // still initialised.
        try {
            super.onViewCreated(view, savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews(view);
        setupContent(savedInstanceState);

        // Reports the current select mode to the host once the view is ready.
        if (callback != null) {
            callback.onSelectModeChanged(inSelectMode);
        }
    }

    private void initViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.all_category_tab_layout);
        tabDivider = view.findViewById(R.id.all_category_tab_divider);
        loadingDialog = new LoadingDialog(getContext());

        viewPager = (ViewPager) view.findViewById(R.id.tab_view_pager);
        // The adapter starts with no pages, and refreshTabs supplies titles and fragments after
        // data loads. The child fragment manager ties the pages to this fragment's lifecycle.
        pagerAdapter = new TitledFragmentPagerAdapter<>(getChildFragmentManager(), null, null);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position is recorded so that a later tab rebuild reselects the user's page.
                updateMemberTabState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupContent(Bundle savedInstanceState) {
        // Reuses the existing routine fragment when the view is recreated, so the same instance is
        // shown again.
        if (routineFragment == null) {
            routineFragment = CategoryListFragment.newInstance(fromMaterialCenter);
        }
        // The controller may arrive through setCallback before this fragment exists, so it is
        // handed over here; setCallback covers the opposite order.
        if (materialManagerListener != null) {
            routineFragment.setCallback(materialManagerListener);
        }
        if (memberSpaceEnabled && memberSpaceFragment == null) {
            memberSpaceFragment = new SubCategoryManagerFragment();
        }
    }

    /**
     * Rebuilds the pager pages from scratch on the first load, or later when member data appears
     * while the tab strip is still hidden; otherwise the existing pages stay. Example: with member
     * space enabled and memberData true, the pages become [member, routine], memberTabSelected is
     * true and the tab strip is set up. With memberData false the pages are just [routine] and no
     * tabs are shown.
     */
    private void refreshTabs(boolean memberData) {
        if (firstLoad || (memberData && tabLayout != null && tabLayout.getVisibility() != View.VISIBLE)) {
            if (firstLoad) {
                if (memberSpaceEnabled) {
                    // firstLoad is cleared only here, so the default page is chosen once; without
                    // member space every call keeps rebuilding the pages.
                    firstLoad = false;
                    if (memberData) {
                        // 会员专区存在，默认显示会员专区
                        memberTabSelected = true;
                    } else {
                        memberTabSelected = false;
                    }
                }
            }
            pageFragments.clear();
            pageTitles.clear();
            // The member page goes first, so index 0 is member space and index 1 is routine, which
            // matches the tab order and the page selection in setupTabLayout.
            if (memberSpaceEnabled && memberData) {
                pageFragments.add(memberSpaceFragment);
                pageTitles.add(getString(R.string.meitu_material_center__member_space));
            }
            pageFragments.add(routineFragment);
            pageTitles.add(getString(R.string.meitu_material_center__routine_category));
            // notifyDataSetChanged makes the ViewPager pick up the new page count and fragments.
            pagerAdapter.setData(pageTitles, pageFragments);
            pagerAdapter.notifyDataSetChanged();
            if (memberSpaceEnabled && memberData) {
                setupTabLayout();
            }
        }
    }


    /**
     * Shows and fills the tab strip for the two-page layout; it returns without change when the
     * fragment has no activity.
     */
    private void setupTabLayout() {
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setBackgroundColor(Color.WHITE);

        // Custom tab views are inflated only once. Later calls reuse the inflated views and only
        // reselect the page.
        if (tabLayout.getTabCount() == 0) {
            LayoutInflater inflater = activity.getLayoutInflater();
            TabLayout.Tab tab;
            // Builds two tabs in page order, index 0 for member space and index 1 for routine
            // category. The new-item marker is hidden with INVISIBLE, so it still keeps its space
            // in the layout.
            for (int i = 0; i < 2; i++) {
                tab = tabLayout.newTab();
                View tabView = inflater.inflate(R.layout.meitu_material_center__category_tab, null);
                View tabNew = tabView.findViewById(R.id.tab_new);
                TextView tabText = (TextView) tabView.findViewById(R.id.tab_text);
                tabNew.setVisibility(View.INVISIBLE);
                if (i == 0) {
                    tabText.setText(getString(R.string.meitu_material_center__member_space));
                } else {
                    tabText.setText(getString(R.string.meitu_material_center__routine_category));
                }
                tab.setCustomView(tabView);
                tabViews.add(tabView);
                tabLayout.addTab(tab);
            }
        }

        // setupWithViewPager repopulates the tabs from the adapter titles without the custom
        // views, so the stored views are reattached by index; the loop stops at whichever count is
        // smaller.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount() && i < tabViews.size(); i++) {
            TabLayout.Tab pagerTab = tabLayout.getTabAt(i);
            if (pagerTab != null) {
                pagerTab.setCustomView(tabViews.get(i));
            }
        }

        // 未选中会员专区时定位到常规分类选项卡
        if (!memberTabSelected) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
        // Styles each tab's text view through TabLayoutUtils with a 2dp value.
        TabLayoutUtils.configureTabs(tabLayout, R.id.tab_text, DensityUtil.dip2px(2.0f));
        // On API 21 and up the strip casts a 2dp elevation shadow and the divider is hidden; older
        // devices show the divider instead. tabReadyListener is notified only on the API 21+ path.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            int bottomShadow = DensityUtil.dip2px(2.0f);
            tabLayout.setElevation(bottomShadow);
            tabDivider.setVisibility(View.GONE);
            if (tabReadyListener != null) {
                tabReadyListener.onLoaded();
            }
        } else {
            tabDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Page 0 counts as the member tab, and any other position clears the flag.
     */
    private void updateMemberTabState(int position) {
        if (position == 0) {
            memberTabSelected = true;
        } else {
            memberTabSelected = false;
        }
    }

    //---------------------------------------------------------------------------------------
    // 分类关系维护相关

    @Override
    public boolean hasItems() {
        // Returns true only when a created child fragment reports items.
        return (memberSpaceFragment != null && memberSpaceFragment.hasItems()) || (routineFragment != null && routineFragment.hasItems());
    }

    public void updateEmptyState() {
    }

    @Override
    public void setUserVisible(boolean userVisible) {
        // false means leaving select mode: categories reload behind the dialog and the title
        // returns to the manager text. true only switches the title to the choose prompt, with no
        // load.
        inSelectMode = userVisible;
        if (!inSelectMode) {
            loadCategories();
            updateEmptyState();
            if (callback != null) {
                callback.onMessage(getString(R.string.material_manager));
            }
        } else {
            if (callback != null) {
                callback.onMessage(getString(R.string.meitu_material_center__category_choose));
            }
        }
        // Both children get the same mode, so their lists switch together.
        if (routineFragment != null) {
            routineFragment.setUserVisible(userVisible);
        }
        if (memberSpaceFragment != null) {
            memberSpaceFragment.setUserVisible(userVisible);
        }
    }


    @Override
    public void deleteSelected() {
    }

    @Override
    public void onEntityChanged(CategoryEntityProvider entity) {
    }


    @Override
    public void setAllSelected(boolean selected) {

    }

    @Override
    public boolean addMaterial(MaterialEntity material) {
        // Only fully downloaded materials schedule a throttled refresh and return true; any other
        // status is ignored and returns false.
        if (material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
            scheduleRefresh();
            return true;
        }
        return false;
    }

    @Override
    public void setCallback(ActivityMaterialManager.MaterialCenterController materialManager) {
        // Stored so that setupContent can hand it to a routine fragment created later.
        this.materialManagerListener = materialManager;
        if (routineFragment != null) {
            routineFragment.setCallback(materialManagerListener);
        }
    }

    //---------------------------------------------------------------------------------------
    // 加载分类数据相关
    private void loadCategories() {
        // The showing dialog also blocks refreshCategoriesIfIdle until it is dismissed. Results
        // are applied through runOnActivity.
        loadingDialog.show();
        MaterialCenterHelper.loadMaterialsAsync(new CategoryData(),
                16, 0,
                new MaterialCenterHelper.LoadListener() {
                    @Override
                    public void onLoadingChanged(final boolean loading) {
                        // Closes the dialog when loading ends; the data and status paths also
                        // dismiss it, so whichever runs first closes it.
                        if (!loading && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onDataLoaded(final CategoryEntityProvider entityProvider) {
                        runOnActivity(new Runnable() {
                            @Override
                            public void run() {
                                // Any provider that is not a CategoryData counts as no data, which
                                // clears both children below.
                                if (entityProvider instanceof CategoryData) {
                                    categoryData = (CategoryData) entityProvider;
                                } else {
                                    categoryData = null;
                                }

                                boolean memberData = false;
                                if (categoryData != null) {
                                    List<ModuleEntity> moduleEntities = categoryData.getModuleEntities();
                                    if (moduleEntities != null) {
                                        // Fills each module's display name in place from its
                                        // string resource; a module whose id is unknown keeps its
                                        // current name.
                                        for (ModuleEntity moduleEntity : moduleEntities) {
                                            Module module = Module.getModuleByModuleId(moduleEntity.getModuleId());
                                            if (module != null) {
                                                String strModuleName = ResourcesUtils.getString(module.getModuleNameResId());
                                                moduleEntity.setModuleName(strModuleName);
                                            }
                                        }
                                    }
                                    if (routineFragment != null) {
                                        routineFragment.setCategories(moduleEntities);
                                    }
                                    if (memberSpaceFragment != null) {
                                        List<SpecialTopicEntity> topicEntityList = categoryData.getTopics();
                                        if (topicEntityList != null) {
                                            // Flattens the subcategories of every topic into one
                                            // list, skipping topics whose list is null. Member
                                            // data counts as present only when the result is
                                            // non-empty; for example, topics with 3 and 0 entries
                                            // give 3 items and memberData true.
                                            List<SubCategoryEntity> subEntityList = new ArrayList();
                                            for (SpecialTopicEntity specialTopicEntity : topicEntityList) {
                                                List<SubCategoryEntity> list = specialTopicEntity.getSubCategoryEntities();
                                                if (list != null) {
                                                    subEntityList.addAll(list);
                                                }
                                            }
                                            memberSpaceFragment.setSubCategories(subEntityList);
                                            if (subEntityList != null && subEntityList.size() > 0) {
                                                memberData = true;
                                            }
                                        }
                                    }
                                } else {
                                    if (routineFragment != null) {
                                        routineFragment.setCategories((List<ModuleEntity>) null);
                                    }
                                    if (memberSpaceFragment != null) {
                                        memberSpaceFragment.setSubCategories((List<SubCategoryEntity>) null);
                                    }
                                }

                                updateEmptyState();
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }

                                // Tabs are rebuilt last, after the children hold their new data.
                                refreshTabs(memberData);
                            }
                        });
                    }

                    @Override
                    public void onStatusChanged(final int status) {
                        runOnActivity(new Runnable() {
                            @Override
                            public void run() {
                                // Any status change clears both children and rebuilds the tabs
                                // without member data.
                                if (routineFragment != null) {
                                    routineFragment.setCategories((List<ModuleEntity>) null);
                                }
                                if (memberSpaceFragment != null) {
                                    memberSpaceFragment.setSubCategories((List<SubCategoryEntity>) null);
                                }
                                updateEmptyState();
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }

                                refreshTabs(false);
                            }
                        });
                    }
                });
    }

    /**
     * Set while a background refresh is running, so further scheduled runs return early instead of
     * starting overlapping loads.
     */
    private boolean loadingInProgress = false;
    /**
     * Time the refresh task last ran; it starts at 0, so the first request runs at once.
     */
    private long lastRefreshTime;

    /**
     * Created with no looper argument, so it posts refreshTask to the thread that built this
     * fragment.
     */
    private Handler handler = new Handler();
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshCategoriesIfIdle();
            // Stamped even when the refresh was skipped, so the throttle counts from each attempt.
            lastRefreshTime = System.currentTimeMillis();
        }
    };

    // 距上次刷新不足500ms时延迟执行
    public void scheduleRefresh() {
        // Allows one run per 500 ms and collapses repeated calls into a single pending task.
        // Example: a last run 200 ms ago gives a delay of 300, so the task runs 300 ms later; a
        // last run 800 ms ago gives -300, so it is posted right away.
        long delay = 500 - (System.currentTimeMillis() - lastRefreshTime);
        handler.removeCallbacks(refreshTask);
        if (delay <= 0) {
            handler.post(refreshTask);
        } else {
            handler.postDelayed(refreshTask, delay);
        }
    }

    /**
     * Reloads in the background without a dialog, and is skipped while another refresh is in
     * flight or the foreground loading dialog is showing. The flag is set before the load starts,
     * so a task that runs in between returns early.
     */
    private void refreshCategoriesIfIdle() {
        if (loadingInProgress || loadingDialog == null || loadingDialog.isShowing()) {
            return;
        }
        loadingInProgress = true;
        MaterialCenterHelper.loadMaterialsAsync(new CategoryData(),
                16, 0,
                new MaterialCenterHelper.LoadListener() {
                    @Override
                    public void onLoadingChanged(final boolean loading) {
                        // Follows the helper's loading state; the data path and the status path
                        // also reset it.
                        loadingInProgress = loading;
                    }

                    @Override
                    public void onDataLoaded(final CategoryEntityProvider entityProvider) {
                        runOnActivity(new Runnable() {
                            @Override
                            public void run() {
                                if (entityProvider instanceof CategoryData) {
                                    categoryData = (CategoryData) entityProvider;
                                } else {
                                    categoryData = null;
                                }
                                boolean memberData = false;
                                if (categoryData != null) {
                                    List<ModuleEntity> moduleEntities = categoryData.getModuleEntities();
                                    if (moduleEntities != null) {
                                        for (ModuleEntity moduleEntity : moduleEntities) {
                                            Module module = Module.getModuleByModuleId(moduleEntity.getModuleId());
                                            if (module != null) {
                                                String strModuleName = ResourcesUtils.getString(module.getModuleNameResId());
                                                moduleEntity.setModuleName(strModuleName);
                                            }
                                        }
                                    }
                                    if (routineFragment != null) {
                                        routineFragment.setCategories(moduleEntities);
                                    }
                                    if (memberSpaceFragment != null) {
                                        List<SpecialTopicEntity> topicEntityList = categoryData.getTopics();
                                        if (topicEntityList != null) {
                                            List<SubCategoryEntity> subEntityList = new ArrayList();
                                            for (SpecialTopicEntity specialTopicEntity : topicEntityList) {
                                                List<SubCategoryEntity> list = specialTopicEntity.getSubCategoryEntities();
                                                if (list != null) {
                                                    subEntityList.addAll(list);
                                                }
                                            }
                                            memberSpaceFragment.setSubCategories(subEntityList);
                                            if (subEntityList != null && subEntityList.size() > 0) {
                                                memberData = true;
                                            }
                                        }
                                    }
                                } else {
                                    if (routineFragment != null) {
                                        routineFragment.setCategories((List<ModuleEntity>) null);
                                    }
                                    if (memberSpaceFragment != null) {
                                        memberSpaceFragment.setSubCategories((List<SubCategoryEntity>) null);
                                    }
                                }

                                updateEmptyState();
                                loadingInProgress = false;

                                refreshTabs(memberData);
                            }
                        });
                    }

                    @Override
                    public void onStatusChanged(final int status) {
                        // Only status 4 clears the routine list here, while loadingInProgress is
                        // reset for every status so later refreshes can run.
                        if (status == 4) {
                            runOnActivity(new Runnable() {
                                @Override
                                public void run() {
                                    if (routineFragment != null) {
                                        routineFragment.setCategories((List<ModuleEntity>) null);
                                        updateEmptyState();
                                    }
                                }
                            });
                        }
                        loadingInProgress = false;
                    }
                });
    }


    //---------------------------------------------------------------------------------------------
    // click
    @Override
    public void onClick(View v) {
        // Only the go-to-center button is handled, and other views are ignored.
        final int id = v.getId();
        if (id == R.id.btn_go_center) {
            if (callback != null) {
                callback.onGoCenterClicked();
            }
        }
    }

    /**
     * Notified by setupTabLayout once the tab strip is ready, on API 21+ only.
     */
    private MaterialCategoryFragment.OnLoadedListener tabReadyListener;

    public void setTabReadyListener(MaterialCategoryFragment.OnLoadedListener listener) {
        this.tabReadyListener = listener;
    }
}
