/*
 * Shows one page of the material center pager as a RecyclerView of modules and special topics, in
 * either two-column member-space mode or one-column category mode. The owner calls setTwoColumn
 * and setData, before or after the view exists. Data given before onViewCreated is applied in
 * initList, and data given later is applied straight to the adapter. Topic package keys seen on
 * screen, found by scrolling, by the adapter's stat callback and after setData, are kept in a set
 * and sent as one analytics event each on pause.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.business.ads.core.view.MtbBaseLayout;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SpecialTopicEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;
import com.renvozo.meitupic.modularmaterialcenter.artist.ActivityArtistMaterialCenter;
import com.renvozo.meitupic.modularmaterialcenter.common.RecycleViewCacheFragment;
import com.renvozo.meitupic.modularmaterialcenter.manager.MaterialCenterAdapter;
import com.renvozo.meitupic.modularmaterialcenter.widget.viewpager.ScrollableViewChecker;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MaterialCenterPageFragment extends RecycleViewCacheFragment implements ScrollableViewChecker.ScrollableViewProvider {

    private MaterialCenterAdapter adapter;

    private RecyclerView recyclerView;

    private List<ModuleEntity> moduleEntities;

    private List<SpecialTopicEntity> topicEntities;

    private MtbBaseLayout adLayout;

    private boolean twoColumn = false;

    /**
     * Exposed topic/package pairs since the last pause; TopicPackageKey equality keeps one entry
     * per pair, so each pair is reported at most once per pause.
     */
    private HashSet<MaterialCategoryFragment.TopicPackageKey> exposedKeys = new HashSet<>();

    /**
     * Time of the last exposure scan, used to throttle scans during scrolling.
     */
    private long lastScrollTime = 0;

    /**
     * May be called before the view exists; the flag is then read by initList, and afterwards it
     * only switches the existing adapter's mode.
     */
    public void setTwoColumn(boolean isTwoColumn) {
        this.twoColumn = isTwoColumn;
        if (adapter != null) {
            adapter.setMemberMode(isTwoColumn);
        }
    }

    @Override
    protected FetcherType getFetcherType() {
        return FetcherType.NET_FETCHER;
    }

    @Override
    protected ListType getListType() {
        return twoColumn ? ListType.MATERIALS_2C : ListType.MATERIALS_1C;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meitu_material_center__material_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initList();
    }


    /**
     * 初始化列表
     */
    private void initList() {
        // Builds the adapter from the current twoColumn flag and any data stored by an earlier
        // setData, so pages configured before their view exists show that data straight away.
        recyclerView = getRecyclerView();
        if (twoColumn) {
            recyclerView.setBackgroundColor(Color.WHITE);
        }
        adapter = new MaterialCenterAdapter(getContext(), twoColumn);
        if (!twoColumn && adLayout != null) {
            adapter.setAdLayout(adLayout);
        }

        recyclerView.setLayoutManager(adapter.createLayoutManager());
        adapter.setData(moduleEntities, topicEntities);
        adapter.refresh();
        recyclerView.setAdapter(adapter);

        adapter.setCallback(new MaterialCenterAdapter.MaterialCallback() {
            @Override
            public void loadImage(String url, ImageView imageView, boolean isCrop, int cornerRadius) {
                if (twoColumn) {
                    MaterialCenterPageFragment.this.loadImage(url, imageView, isCrop);
                } else {
                    MaterialCenterPageFragment.this.loadImage(url, imageView, isCrop, false, cornerRadius);
                }
            }

            @Override
            public void onSubModuleClick(SubModuleEntity subModuleEntity) {
                EventReporter.reportEventWithParam(AnalyticsEvents.materialTypeclick, "分类点击",
                        String.valueOf(subModuleEntity.getSubModuleId()));

                MaterialCenterPageFragment.this.onModuleClicked(subModuleEntity, true);
            }

            @Override
            public void onSubCategoryClick(SubCategoryEntity subCategoryEntity) {
                openSubCategory(subCategoryEntity);
            }

            @Override
            public void onStatReport(MaterialCategoryFragment.TopicPackageKey key) {
                if (key != null) {
                    exposedKeys.add(key);
                }
            }
        });

        // Scans at most once every 300ms during scrolling; for example, scroll events at 1000,
        // 1200 and 1300ms scan at 1000 and 1300 only.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastScrollTime >= 300) {
                    lastScrollTime = currentTime;
                    reportExposure();
                }

            }
        });
    }

    /**
     * Stores the lists for initList; if the view already exists, it also refreshes the adapter and
     * schedules an exposure scan.
     */
    public void setData(List<ModuleEntity> moduleEntities, List<SpecialTopicEntity> topicEntities) {
        this.moduleEntities = moduleEntities;
        this.topicEntities = topicEntities;
        if (adapter != null) {
            adapter.setData(this.moduleEntities, this.topicEntities);
            adapter.notifyDataSetChanged();
            adapter.refresh();
            // Posting defers the scan until after the refreshed items have been laid out, so the
            // visible positions reflect the new data.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    reportExposure();
                }
            });

        }
    }

    @Override
    protected int getCornerRadius() {
        return 6;
    }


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
     * Opens the materials view for one VIP special-topic sub-category, passing its id as both the
     * sub-module and sub-category extras, with entry type 2.
     */
    private void openSubCategory(SubCategoryEntity subCategoryEntity) {
        if (subCategoryEntity != null) {
            Intent intent = new Intent(getActivity(), ActivityMaterialsView.class);
            intent.putExtra("extra_title", subCategoryEntity.getName());
            intent.putExtra("intent_extra_sub_module_id", subCategoryEntity.getSubCategoryId());
            intent.putExtra("intent_extra_sub_category_id", subCategoryEntity.getSubCategoryId());

            intent.putExtra("key_enter_from_value_for_show_type", 2);
            intent.putExtra("intent_extra_is_vip_special_topic", true);

            startActivity(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Sends one event per distinct exposed pair, then clears the set so the next visit starts
        // counting afresh.
        for (MaterialCategoryFragment.TopicPackageKey topicKey : exposedKeys) {
            HashMap<String, String> map = new HashMap<>();
            map.put("专题ID", topicKey.getTopicId());
            map.put("素材包ID", topicKey.getPackageId());
            EventReporter.dispatchEvent(AnalyticsEvents.sczxVipmaterialShow, map);
        }
        exposedKeys.clear();

    }

    /**
     * Works only with a GridLayoutManager; a first position of -1 means nothing is visible. Any
     * exception during the scan is printed and the scan stops, keeping the keys gathered so far.
     */
    public void reportExposure() {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null && layoutManager instanceof GridLayoutManager) {
                try {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    int first = gridLayoutManager.findFirstVisibleItemPosition();
                    if (first != -1) {
                        int last = gridLayoutManager.findLastVisibleItemPosition();
                        for (int i = first; i <= last; i++) {
                            MaterialCategoryFragment.TopicPackageKey topicKey = adapter.getStatInfo(recyclerView.findViewHolderForAdapterPosition(i));
                            if (topicKey != null) {
                                exposedKeys.add(topicKey);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Gives the parent's ScrollableLayout this page's list as the view whose scroll position
     * decides nested scrolling.
     */
    @Override
    public View getScrollableView() {
        return recyclerView;
    }


    /**
     * Only the two-column member-space page rebinds here, which is the page
     * MaterialCategoryFragment calls after download status changes.
     */
    public void refreshAdapter() {
        if (adapter != null && twoColumn) {
            adapter.notifyDataSetChanged();
        }
    }
}
