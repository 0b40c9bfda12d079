/*
 * Shows the material center's category home page in one of two layouts, chosen each time category
 * data is built. setCategoryData stores the data and calls buildContent at once if the view
 * exists; otherwise onViewCreated calls it. In list mode, the banner and recommendation views
 * become headers of the single RecyclerView adapter. In member-space mode, they go into a
 * LinearLayout above a two-page ViewPager of MaterialCenterPageFragment inside a ScrollableLayout.
 * EventBus download and delete events update download statuses on topic sub-categories, and the ad
 * layout follows the fragment lifecycle callbacks.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.business.ads.core.view.MtbBaseLayout;
import com.renvozo.business.ads.model.AdSlotInfo;
import com.renvozo.business.ads.core.util.AdsUtils;
import com.renvozo.business.ads.core.util.bridge.AdsBridge;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.widget.TabLayoutUtils;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.meitupic.framework.pager.TabPagerAdapter;
import com.renvozo.meitupic.framework.web.router.WebUrlRouter;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryData;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.BannerEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SpecialTopicEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;
import com.renvozo.meitupic.materialcenter.core.downloadservice.MaterialDownloadManager;
import com.renvozo.meitupic.modularmaterialcenter.artist.ActivityArtistMaterialCenter;
import com.renvozo.meitupic.modularmaterialcenter.common.RecycleViewCacheFragment;
import com.renvozo.meitupic.modularmaterialcenter.manager.MaterialCenterAdapter;
import com.renvozo.meitupic.modularmaterialcenter.manager.SubCategoryManagerFragment;
import com.renvozo.meitupic.modularmaterialcenter.widget.viewpager.ScrollableLayout;
import com.renvozo.meitupic.modularmaterialcenter.widget.viewpager.ScrollableViewChecker;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.mtxx.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 素材中心的素材分类首页
 */
public class MaterialCategoryFragment extends RecycleViewCacheFragment implements BannerController.OnBannerClickListener {

    /**
     * List adapter created in initViews; it stays null until the view exists, which is how
     * setCategoryData decides whether it can build now or must wait for onViewCreated.
     */
    private MaterialCenterAdapter adapter;

    private RecyclerView recyclerView;

    private ScrollableLayout scrollableLayout;

    /**
     * Lists copied out of categoryData by setCategoryData; buildContent hands the same list
     * references to the adapter or to both page fragments.
     */
    private List<ModuleEntity> moduleEntities;

    private List<SpecialTopicEntity> topicEntities;

    private CategoryData categoryData;

    /**
     * Banner and recommendation controllers are created anew on every buildContent call, so these
     * fields always refer to the latest build.
     */
    private BannerController bannerAdapter;

    private RecommendController recommendAdapter;

    /**
     * Holder of the tab strip, shown only in member-space mode; container is the LinearLayout that
     * receives the banner and recommendation views in that mode.
     */
    private View tabLayoutContainer;
    private LinearLayout container;

    private ViewPager viewPager;

    private TabPagerAdapter pagerAdapter;

    private TabLayout tabLayout;

    /**
     * Page fragments are kept across builds and restored from the pager in initViews after
     * recreation, so repeated buildContent calls reuse them rather than stacking new instances.
     */
    private MaterialCenterPageFragment categoryFragment;

    private MaterialCenterPageFragment memberSpaceFragment;

    private MtbBaseLayout adLayout;

    /**
     * Notified only from the member-space branch of buildContent, and only on Lollipop or later.
     */
    private OnLoadedListener listener;

    /**
     * Set by setCategoryData even when the data is null, so a null call still triggers an empty
     * build once the view exists.
     */
    private boolean dataReady = false;  //标识当前数据是否就绪

    /**
     * True after buildContent picks member-space mode; it decides where banner and recommendation
     * views are placed.
     */
    private boolean hasTopics = false;  //标识当前是否包含会员空间

    /**
     * Receives the two custom tab views inflated in setupTabs.
     */
    private List<View> tabViews = new ArrayList<>();

    /* 是否开启双列展示 */
    private boolean twoColumn = false;

    {
        if (AppConfig.isGoogleChannel()) {

        }
    }

    @Override
    protected FetcherType getFetcherType() {
        return FetcherType.NET_FETCHER;
    }

    @Override
    protected ListType getListType() {
        // Picks the list type for the base class from the current column mode; buildContent may
        // force twoColumn to false, which switches this to the one-column type.
        return twoColumn ? ListType.MATERIALS_2C : ListType.MATERIALS_1C;
    }

    @Override
    protected int getCornerRadius() {
        return 6;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy and is what delivers the three @Subscribe download
        // and delete events below on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adLayout != null) {
            adLayout.detach(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adLayout != null) {
            adLayout.load();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // The ad is attached whenever it and the activity exist, but it is resumed and reported
        // only when the fragment is added, not hidden, and the activity's simple class name is not
        // blocked.
        if (adLayout != null && activity != null) {
            adLayout.attach(activity);
            boolean isAdd = isAdded();
            boolean isShow = !isHidden();
            if (isAdd && isShow &&
                    !AdsUtils.AdsChecks.isBlocked(activity.getClass().getSimpleName())) {
                adLayout.resume();
                AdSlotInfo bean = new AdSlotInfo();
                bean.key = "1";
                bean.value = "FragmentMaterialCategory";
                bean.count = -1;
                AdsBridge.report(bean);
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Auto scrolling starts only with two or more banners; onStop stops it under the same
        // condition, so a single banner never scrolls.
        if (bannerAdapter != null && bannerAdapter.getBanners() != null && bannerAdapter.getBanners().size() > 1) {
            bannerAdapter.startAutoScroll();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if (adLayout != null) {
            adLayout.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        FragmentActivity activity = getActivity();
        // The ad layout is destroyed on stop only when the hosting activity's simple class name is
        // not allowed for ads.
        if (activity != null &&
                !AdsUtils.AdsChecks.isAllowed(activity.getClass().getSimpleName())) {
            if (adLayout != null) {
                adLayout.destroy();
            }
        }

        if (bannerAdapter != null && bannerAdapter.getBanners() != null && bannerAdapter.getBanners().size() > 1) {
            bannerAdapter.stopAutoScroll();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meitu_material_center__material_category, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view, savedInstanceState);

        // Covers data that arrived before the view existed: setCategoryData could not build then,
        // because the adapter was still null.
        buildContentIfReady();
    }


    private void buildContentIfReady() {
        // 若数据已经就绪, 刷新 Banner 和 Recommend
        if (dataReady) {
            buildContent();
        }
    }

    /**
     * Accepts null, which clears both lists and builds an empty page; building happens now only if
     * initViews has already created the adapter.
     */
    public void setCategoryData(CategoryData categoryData) {
        dataReady = true;
        this.moduleEntities = categoryData == null ? null : categoryData.getModuleEntities();
        this.topicEntities = categoryData == null ? null : categoryData.getTopics();

        this.categoryData = categoryData;
        if (adapter != null) {
            buildContent();
        }
    }

    /**
     * Chooses the layout and fills it: with twoColumn true and, for example, three topics,
     * member-space mode is used; with twoColumn false or no topics, the single RecyclerView is
     * used. Requires adapter and the views from initViews to be set.
     */
    private void buildContent() {
        // 若开启双列且专题列表不为空, 则展示会员空间样式
        ViewGroup parent = null;
        if (twoColumn && topicEntities != null && topicEntities.size() > 0) {
            adapter.setMemberMode(true);
            hasTopics = true;
            parent = container;
        } else {
            // Falling back clears twoColumn for good, so later builds and getListType stay in
            // one-column mode even if topics arrive later.
            twoColumn = false;
            adapter.setMemberMode(false);
            hasTopics = false;
            parent = recyclerView;
        }

        // The parent is passed only to get matching layout params (attach is false); the view is
        // attached later through addHeader or container.addView.
        View bannerView = LayoutInflater.from(getContext()).inflate(R.layout.meitu_material_center__bannerview, parent, false);
        bannerAdapter = new BannerController<>(getActivity(), R.layout.meitu_material_center__bannerview, bannerView, new AbsUIController.ImageLoadCallback() {
            @Override
            public void onImageLoaded(String url, ImageView imageView) {
                loadImage(url, imageView, false, true, false);
            }
        }, this, 3000, 0.48f);

        View recommendView = LayoutInflater.from(getContext()).inflate(R.layout.meitu_material_center__recommend, parent, false);
        recommendAdapter = new RecommendController<>(getActivity(), R.layout.meitu_material_center__recommend, recommendView, new AbsUIController.ImageLoadCallback() {
            @Override
            public void onImageLoaded(String url, ImageView imageView) {
                loadImageOrFallback(url, imageView, true);
            }
        });

        // In member-space mode, the recommendation's divider is hidden, and the tab strip's own
        // divider is hidden further below.
        if (hasTopics && recommendAdapter.getView() != null) {
            recommendAdapter.getView().findViewById(R.id.divider_view).setVisibility(View.GONE);
        }

        if (categoryData != null) {
            recommendAdapter.setRecommendations(categoryData.getRecommends());
            bannerAdapter.setBanners(categoryData.getBanners());
        } else {
            recommendAdapter.setRecommendations(null);
            bannerAdapter.setBanners(null);
        }

        // A section is shown only when it has at least one item; in list mode an empty section is
        // removed from the adapter's headers, and in member-space mode it is simply not added.
        if (bannerAdapter.getBanners() != null && bannerAdapter.getBanners().size() > 0) {
            if (!hasTopics) {
                adapter.addHeader(bannerAdapter.getView());
            } else {
                container.addView(bannerAdapter.getView());
            }
        } else {
            if (!hasTopics) {
                adapter.removeHeader(bannerAdapter.getView());
            }
        }

        if (recommendAdapter.getRecommendations() != null && recommendAdapter.getRecommendations().size() > 0) {
            if (!hasTopics) {
                adapter.addHeader(recommendAdapter.getView());
            } else {
                container.addView(recommendAdapter.getView());
            }
        } else {
            if (!hasTopics) {
                adapter.removeHeader(recommendAdapter.getView());
            }
        }

        // Member-space mode on Lollipop and later gets a 2dp elevation on the tab strip and header
        // container, with the tab divider hidden, and then fires the loaded listener.
        if (hasTopics && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int elevation = DensityUtil.dip2px(2f);
            if (tabLayoutContainer != null) {
                tabLayoutContainer.setElevation(elevation);
                tabLayoutContainer.findViewById(R.id.tab_divider).setVisibility(View.GONE);
            }
            if (container != null) {
                container.setElevation(elevation);
            }
            if (listener != null) {
                listener.onLoaded();
            }
        }

        if (hasTopics) {    //会员空间
            scrollableLayout.setVisibility(View.VISIBLE);
            tabLayoutContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            // Page order matters: position 0 is the two-column member space and position 1 is the
            // one-column category list, matching the tab titles, the setupTabs order and the
            // restore indices in initViews.
            final List<Fragment> fragments = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            if (memberSpaceFragment == null) {
                memberSpaceFragment = new MaterialCenterPageFragment();
            }
            memberSpaceFragment.setTwoColumn(true);
            memberSpaceFragment.setData(moduleEntities, topicEntities);

            if (categoryFragment == null) {
                categoryFragment = new MaterialCenterPageFragment();
            }
            categoryFragment.setTwoColumn(false);
            categoryFragment.setData(moduleEntities, topicEntities);

            fragments.add(memberSpaceFragment);
            fragments.add(categoryFragment);
            titles.add(getString(R.string.meitu_material_center__member_space));
            titles.add(getString(R.string.meitu_material_center__material_category));
            // The adapter must hold the data and be set on the pager before setupWithViewPager,
            // because the TabLayout builds its tabs from the pager adapter's titles.
            pagerAdapter.updateData(titles, fragments);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);

            // Both pages are MaterialCenterPageFragment, which implements ScrollableViewProvider, so
            // the cast holds. The provider follows the selected page, starting with page 0.
            scrollableLayout.getHelper().setScrollableViewProvider((ScrollableViewChecker.ScrollableViewProvider) fragments.get(0));
            // Keeps the ScrollableLayout scrolling against whichever page is selected, so nested
            // scrolling hands off to that page's RecyclerView.
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    scrollableLayout.getHelper().setScrollableViewProvider((ScrollableViewChecker.ScrollableViewProvider) fragments.get(position));
                }
            });
        } else {    //素材分类 使用原来RecycleView来展示
            // List mode hides the pager and tabs and shows the fragment's own RecyclerView, whose
            // headers were set above.
            scrollableLayout.setVisibility(View.GONE);
            tabLayoutContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // 重新加载数据
            adapter.setData(moduleEntities, topicEntities);

            // 刷新 Adapter
            adapter.notifyDataSetChanged();
            adapter.refresh();
        }

    }

    /**
     * Builds two tabs with a custom view, each with its new-badge hidden by default; index 0 is
     * titled member space and index 1 material category, the same order as the pager pages.
     */
    private void setupTabs(TabLayout tabLayout) {

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View tabView;
        for (int i = 0; i < 2; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tabView = layoutInflater.inflate(
                    R.layout.meitu_material_center__category_tab, null);
            View newView = tabView.findViewById(R.id.tab_new);
            TextView textView = (TextView) tabView.findViewById(R.id.tab_text);
            newView.setVisibility(View.INVISIBLE);//默认不显示
            if (i == 0) {
                textView.setText(getString(R.string.meitu_material_center__member_space));
            } else {
                textView.setText(getString(R.string.meitu_material_center__material_category));
            }

            tab.setCustomView(tabView);
            tabViews.add(tabView);
            tabLayout.addTab(tab);
        }

        TabLayoutUtils.configureTabs(tabLayout, R.id.tab_text, DensityUtil.dip2px(2f));
    }

    /**
     * Must run before buildContent: it creates the pager adapter, tab strip, container and list
     * adapter that buildContent uses without null checks.
     */
    private void initViews(View view, Bundle savedInstanceState) {

        recyclerView = getRecyclerView();
        scrollableLayout = (ScrollableLayout) view.findViewById(R.id.material_list);

        if (twoColumn) {
            recyclerView.setBackgroundColor(Color.WHITE);
        }

        container = (LinearLayout) view.findViewById(R.id.container);
        //初始化成员变量
        viewPager = (ViewPager) view.findViewById(R.id.tab_view_pager);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), null, null);

        //恢复两个Fragment
        if (savedInstanceState != null) {
            try {
                memberSpaceFragment = (MaterialCenterPageFragment) pagerAdapter.instantiateItem(viewPager, 0);
            } catch (Exception e) {
                Debug.e(e);
            }
            try {
                categoryFragment = (MaterialCenterPageFragment) pagerAdapter.instantiateItem(viewPager, 1);
            } catch (Exception e) {
                Debug.e(e);
            }
        }

        tabLayoutContainer = view.findViewById(R.id.tab_layout);
        tabLayout = (TabLayout) tabLayoutContainer.findViewById(R.id.tl_tab);

        setupTabs(tabLayout);


        // Adapter 和 LayoutManager
        adapter = new MaterialCenterAdapter(this.getContext(), twoColumn);
        recyclerView.setAdapter(adapter);

        // The adapter supplies a layout manager that matches its column mode, so both are built
        // from the same twoColumn value.
        recyclerView.setLayoutManager(adapter.createLayoutManager());

        recyclerView.setHasFixedSize(true);
        //设置回调接口
        adapter.setCallback(new MaterialCenterAdapter.MaterialCallback() {
            @Override
            public void loadImage(String url, ImageView imageView, boolean isCrop, int cornerRadius) {
                // Two-column items load without a corner radius, while one-column items pass the
                // adapter's radius through.
                if (twoColumn) {
                    MaterialCategoryFragment.this.loadImage(url, imageView, isCrop);
                } else {
                    MaterialCategoryFragment.this.loadImage(url, imageView, isCrop, false, cornerRadius);
                }
            }

            @Override
            public void onSubModuleClick(SubModuleEntity subModuleEntity) {
                // The click is reported with the sub-module id before navigating.
                EventReporter.reportEventWithParam(AnalyticsEvents.materialTypeclick, "分类点击",
                        String.valueOf(subModuleEntity.getSubModuleId()));

                MaterialCategoryFragment.this.onModuleClicked(subModuleEntity, true);
            }

            @Override
            public void onSubCategoryClick(SubCategoryEntity subCategoryEntity) {
                //点击素材集不响应
            }


            @Override
            public void onStatReport(TopicPackageKey key) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            System.gc();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 237) {
            // 清除滤镜分类的红点
            MaterialCenterHelper.setSubModuleNew(Category.FILTER.getSubModuleId(), false);
        }
    }

    /**
     * Forces rebinding of the list and of any non-empty banner or recommendation section without
     * rebuilding the layout.
     */
    public void refreshAll() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (bannerAdapter != null && bannerAdapter.getBanners() != null && bannerAdapter.getBanners().size() > 0) {
            bannerAdapter.refresh();
        }

        if (recommendAdapter != null && recommendAdapter.getRecommendations() != null && recommendAdapter.getRecommendations().size() > 0) {
            recommendAdapter.refresh();
        }
    }

    /**
     * Routes a sub-module tap. Filter opens the filter center and clears the new flag both in
     * MaterialCenterHelper and on the entity. Any other sub-module clears only the entity flag,
     * then sticker opens the artist center, and everything else opens the materials view with
     * title and id. New puzzle poster also asks for a scrollable tab.
     */
    private void onModuleClicked(SubModuleEntity subModuleEntity, boolean isTab) {
        if (subModuleEntity != null) {
            if (subModuleEntity.getSubModuleId() == (SubModule.FILTER.getSubModuleId())) {
                Intent intent = new Intent(getActivity(), ActivityFilterMaterialCenter.class);
                intent.putExtra("key_enter_from_value_for_show_type", 0);
                startActivity(intent);
                MaterialCenterHelper.setSubModuleNew(subModuleEntity.getSubModuleId(), false);
                subModuleEntity.setNew(false);
                adapter.notifyDataSetChanged();
            } else {
                subModuleEntity.setNew(false);
                adapter.notifyDataSetChanged();
                if (subModuleEntity.getSubModuleId() == (SubModule.STICKER.getSubModuleId())) {
                    ActivityArtistMaterialCenter.start(getActivity(), new Intent(), Category.STICKER.getCategoryId(), true);
                } else {
                    Intent intent = new Intent(getActivity(), ActivityMaterialsView.class);
                    if (subModuleEntity.getSubModuleId() == (SubModule.NEW_PUZZLE_POSTER.getSubModuleId())) {
                        intent.putExtra("intent_extra_use_scrollable_tab", true);
                    }
                    intent.putExtra("extra_title", subModuleEntity.getName());
                    intent.putExtra("intent_extra_sub_module_id", subModuleEntity.getSubModuleId());
                    intent.putExtra("key_enter_from_value_for_show_type", 0);
                    startActivity(intent);
                }
            }

        }
    }

    /**
     * 清除指定 subModule 的红点
     */
    public void clearNewFlag(long subModuleId) {
        // Nothing happens if the adapter is not built yet or holds no sub-module with this id.
        if (adapter != null) {
            SubModuleEntity moduleEntity = adapter.findSubModuleById(subModuleId);
            if (moduleEntity != null) {
                moduleEntity.setNew(false);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPageDownloadStatusChanged(MaterialDownloadManager.MaterialSetCompleteEvent event) {
        // A completed material set marks its collection with status 2, but only when the event
        // carries entities.
        if (event != null && event.entities != null) {
            updateDownloadStatus(event.collectionId, 2);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPageAllDownloaded(AllDownloadedEvent event) {
        if (event != null) {
            // Maps the all-downloaded flag to status 2 and its absence to status 0.
            updateDownloadStatus(event.getSubCategoryId(), event.isDownloaded() ? 2 : 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMaterialPackageDelete(SubCategoryManagerFragment.CategoryDeletedEvent event) {
        if (event != null) {
            // A deleted package gets status -1.
            updateDownloadStatus(event.getCategoryId(), -1);
        }
    }

    /**
     * Searches every topic for sub-categories with this id. It stops at the first match within
     * each topic but keeps going through the other topics, so an id shared by two topics is
     * updated in both. The member-space page is refreshed only in two-column mode.
     */
    private void updateDownloadStatus(long subCategoryId, int status) {
        if (topicEntities != null) {
            for (SpecialTopicEntity specialTopicEntity : topicEntities) {
                if (specialTopicEntity != null) {
                    List<SubCategoryEntity> subCategoryEntities = specialTopicEntity.getSubCategoryEntities();
                    if (subCategoryEntities != null) {
                        for (SubCategoryEntity subCategoryEntity : subCategoryEntities) {
                            if (subCategoryEntity.getSubCategoryId() == subCategoryId) {
                                subCategoryEntity.setDownloadStatus(status);
                                if (twoColumn && memberSpaceFragment != null) {
                                    memberSpaceFragment.refreshAdapter();
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onBannerIdSelected(String id) {
        // Reports each banner id shown on this page.
        EventReporter.reportEventWithParam(AnalyticsEvents.bannerShow, "素材中心首页banner", id);
    }

    @Override
    public void onBannerClick(BannerEntity banner) {
        EventReporter.reportEventWithParam(AnalyticsEvents.bannerClick, "素材中心首页banner", String.valueOf(banner.getId()));
        // Opens the banner's scheme through the default web router after reporting the click.
        WebUrlRouter.routeUrlDefault(getActivity(), banner.getScheme());
    }

    /**
     * Event telling this page whether every material in a sub-category has been downloaded;
     * onEventPageAllDownloaded turns it into a status of 2 or 0.
     */
    public static class AllDownloadedEvent {

        private boolean downloaded;

        private long subCategoryId;

        public AllDownloadedEvent(boolean downloaded, long subCategoryId) {
            this.downloaded = downloaded;
            this.subCategoryId = subCategoryId;
        }

        public boolean isDownloaded() {
            return downloaded;
        }

        public long getSubCategoryId() {
            return subCategoryId;
        }
    }


    /**
     * Pairs a topic id with a package id and serves as the HashSet key that de-duplicates exposure
     * reports in MaterialCenterPageFragment.
     */
    public static class TopicPackageKey {
        private String topicId;
        private String packageId;

        public TopicPackageKey(String topicId, String packageId) {
            this.topicId = topicId;
            this.packageId = packageId;
        }

        public String getTopicId() {
            return topicId;
        }

        public String getPackageId() {
            return packageId;
        }

        @Override
        public boolean equals(Object obj) {
            // Two keys are equal only when both ids are non-null and equal as strings; any other
            // case falls back to Object equality.
            if (obj == null || !(obj instanceof TopicPackageKey)) {
                return super.equals(obj);
            }
            TopicPackageKey other = (TopicPackageKey) obj;
            if (other.topicId == null || !other.topicId.equals(topicId) || other.packageId == null || !other.packageId.equals(packageId)) {
                return super.equals(obj);
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Expects both ids to be decimal integer strings and sums them; for example, topic
            // "12" and package "30" give 42, the same hash as "30" and "12", which equals then
            // tells apart.
            return Integer.parseInt(topicId) + Integer.parseInt(packageId);
        }
    }

    /**
     * The listener is called only from buildContent's member-space branch on Lollipop or later.
     */
    public void setOnLoadedListener(OnLoadedListener listener) {
        this.listener = listener;
    }

    public interface OnLoadedListener {
        void onLoaded();
    }

}
