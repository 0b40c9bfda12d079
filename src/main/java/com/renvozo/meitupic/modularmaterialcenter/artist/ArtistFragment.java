/*
 * Shows a paged grid of artist materials with an optional banner header, fed by BannerModuleEntity
 * data pushed in through setMaterialData. onViewCreated builds the recycler view, banner
 * controller and adapter, then updateContent renders whatever data has arrived. Because
 * updateContent returns early until both view and data exist, the two may arrive in either order.
 * Taps open an album detail page or a materials list, starting it for a result only when not
 * opened from the material center. Load-more requests are relayed to an outside LoadMoreListener,
 * and album events from the event bus remove the matching item from the first category.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.analytics.EventReporter;
import com.renvozo.meitupic.framework.web.router.WebUrlRouter;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.module.BannerModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.BannerEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialsView;
import com.renvozo.meitupic.modularmaterialcenter.BannerController;
import com.renvozo.meitupic.modularmaterialcenter.R;
import com.renvozo.meitupic.modularmaterialcenter.common.RecycleViewCacheFragment;
import com.renvozo.mtcommunity.widget.loadMore.BaseLoadMoreRecyclerView;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArtistFragment extends RecycleViewCacheFragment implements BannerController.OnBannerClickListener {
    /**
     * Latest data given to setMaterialData; null until then, and updateContent draws nothing while
     * it is null.
     */
    private BannerModuleEntity materialData;
    private ArtistMaterialAdapter adapter;
    /**
     * Becomes true at the end of initRecyclerView; it keeps updateContent from touching the
     * recycler view, adapter or banner controller before they exist.
     */
    private boolean viewInitialized = false;
    private BaseLoadMoreRecyclerView loadMoreRecyclerView;
    private BannerController bannerController;

    /**
     * Read from the host activity's intent in onCreate: true when the extra is missing, but left
     * false if the activity has no intent. It chooses between plain starts and starts for a
     * result.
     */
    private boolean isFromMaterialCenter;
    /**
     * Category id from the same intent, 0 when absent; it is passed through unchanged to the album
     * detail page.
     */
    private long categoryId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            isFromMaterialCenter = intent.getBooleanExtra("is_from_material_center", true);
            categoryId = intent.getLongExtra("category_id", 0);
        }

        // Registration lasts from onCreate to onDestroy, which is the whole window in which
        // onEventAlbumSoldOut can receive events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meitu_material_center__artist_material_center, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();
        // Draws data that came through setMaterialData before the view existed, since that earlier
        // call returned early.
        updateContent(false);
    }

    private void initRecyclerView() {
        loadMoreRecyclerView = (BaseLoadMoreRecyclerView) getRecyclerView();
        // The header is inflated against the recycler view for layout params but not attached. It
        // joins the adapter only when banners arrive in updateContent.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.meitu_material_center__bannerview, loadMoreRecyclerView, false);
        bannerController = new BannerController<>(getActivity(), R.layout.meitu_material_center__bannerview, header, ArtistImageLoaderCallback.create(this), this, 5000, 0.37333333f);
        adapter = new ArtistMaterialAdapter(this.getContext());

        loadMoreRecyclerView.setLayoutManager(adapter.createLayoutManager());
        loadMoreRecyclerView.setHasFixedSize(true);
        adapter.setListener(new ArtistMaterialAdapter.MaterialClickListener() {
            @Override
            public void onMaterialClick(SubCategoryEntity material) {
                // category type 4 opens the album detail page
                if (material.getCategoryType() == 4) {
                    EventReporter.reportEventWithParam(AnalyticsEvents.mhStickersalbumclic, "ID", String.valueOf(material.getSubCategoryId()));
                    if (isFromMaterialCenter) {
                        ActivityArtistAlbumDetail.start(getActivity(), material.getSubCategoryId(), categoryId, isFromMaterialCenter);
                    } else {
                        // Uses request code 237, the same one openSubCategory uses for its result
                        // start.
                        ActivityArtistAlbumDetail.startActivityArtistAlbumDetailForResult(ArtistFragment.this, material.getSubCategoryId(), categoryId, isFromMaterialCenter, 237);
                    }
                } else {
                    openSubCategory(material);
                }
            }
        });

        loadMoreRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        loadMoreRecyclerView.setLoadCompleteTextResId(R.string.meitu_material_center__artist_load_more_complete);
        // ArtistLoadMoreListener reads loadMoreListener at each call, so setLoadMoreListener may
        // be called before or after this.
        loadMoreRecyclerView.setLoadMoreListener(ArtistLoadMoreListener.create(this));
        // Set last, so updateContent proceeds only once every view field above is assigned.
        viewInitialized = true;
    }

    public void updateContent(boolean reset) {
        if (!viewInitialized || materialData == null) {
            return;
        }
        // With reset true, only the load-more state restarts and the adapter data is left
        // untouched; every call in this class passes false.
        if (reset) {
            loadMoreRecyclerView.resetLoading();
        } else {
            // A null or empty next cursor marks all data loaded. Any other cursor only finishes
            // the current load, so another page can still be requested.
            if (TextUtils.isEmpty(materialData.getNextCursor())) {
                loadMoreRecyclerView.setAllDataLoaded();
            } else {
                loadMoreRecyclerView.finishLoadMore();
            }

            List<BannerEntity> banners = materialData.getBanners();
            // The header is added at most once: once getHeaderCount() is nonzero, banners in later
            // data are not passed to setBanners.
            if (banners != null && banners.size() > 0 && adapter.getHeaderCount() == 0) {
                bannerController.setBanners(banners);
                adapter.addHeader(bannerController.getView());
            }
            adapter.setData(materialData);
        }
    }

    public void setMaterialData(BannerModuleEntity materialData) {
        this.materialData = materialData;
        // Renders at once if the view is ready; otherwise onViewCreated picks up the stored data
        // later.
        updateContent(false);
    }

    LoadMoreListener loadMoreListener;

    public void setLoadMoreListener(LoadMoreListener l) {
        this.loadMoreListener = l;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerController != null) {
            List<BannerEntity> banners = bannerController.getBanners();
            // Auto-scroll starts only with two or more banners; with one banner or none it never
            // starts.
            if (banners != null && banners.size() > 1) {
                bannerController.startAutoScroll();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (bannerController != null) {
            List<BannerEntity> banners = bannerController.getBanners();
            if (banners != null && banners.size() > 1) {
                bannerController.stopAutoScroll();
            }
        }
    }

    @Override
    protected FetcherType getFetcherType() {
        return FetcherType.NET_FETCHER;
    }

    @Override
    protected ListType getListType() {
        return ListType.MATERIALS_4C;
    }

    @Override
    public void onBannerIdSelected(String bannerId) {
        EventReporter.reportEventWithParam(AnalyticsEvents.mhStickersbannershow, "ID", bannerId);
    }

    @Override
    public void onBannerClick(BannerEntity banner) {
        EventReporter.reportEventWithParam(AnalyticsEvents.mhStickersbannerclic, "ID", String.valueOf(banner.getId()));
        String url = banner.getScheme();
        // Album detail and artist main schemes get the origin flag appended with '&'. For example,
        // a scheme ending "album_detail?id=5" becomes
        // "album_detail?id=5&from_material_center=true"; other schemes pass through unchanged.
        if (url != null && (url.contains("album_detail") || url.contains("artist_main"))) {
            url += "&from_material_center=" + isFromMaterialCenter;
        }
        WebUrlRouter.routeUrlDefault(getActivity(), url);
    }

    private void openSubCategory(SubCategoryEntity subCategory) {
        Intent intent = new Intent(getActivity(), ActivityMaterialsView.class);
        intent.putExtra("extra_title", getString(R.string.meitu_material_center__artist_sticker_single));
        intent.putExtra("intent_extra_sub_module_id", Category.STICKER.getSubModuleId());
        intent.putExtra("is_from_artist", true);
        // More material is requested only when not opened from the material center, and in that
        // same case the two statistics extras below are added.
        intent.putExtra("intent_extra_request_more_material", !isFromMaterialCenter);

        if (!isFromMaterialCenter) {
            intent.putExtra("key_enter_from_value_for_statistics", 65537);
            intent.putExtra("key_enter_from_value_for_show_type", 1);
        }
        if (isFromMaterialCenter) {
            this.startActivity(intent);
        } else {
            startActivityForResult(intent, 237);
        }
    }

    /**
     * Runs on the main thread, so the adapter update happens on the UI thread. Only the first
     * category is searched, and at most one matching item is removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAlbumSoldOut(ActivityArtistAlbumDetail.AlbumDetailEvent event) {
        // Events that come before the data or the adapter exist are dropped without effect.
        if (event == null || materialData == null || adapter == null) {
            return;
        }
        List<CategoryEntity> categories = materialData.getCategories();
        if (categories != null && categories.size() > 0) {
            CategoryEntity entity = categories.get(0);
            if (entity != null) {
                List<SubCategoryEntity> materials = entity.getAllCategoryMaterials();
                if (materials != null) {
                    for (SubCategoryEntity m : materials) {
                        if (m != null && m.getSubCategoryId() == event.getAlbumId()) {
                            // Removes the item from the list held inside materialData, so later
                            // redraws leave it out too. The break right after stops iteration over
                            // the changed list.
                            materials.remove(m);
                            adapter.setData(materialData);
                            break;
                        }
                    }
                }
            }
        }
    }
}
