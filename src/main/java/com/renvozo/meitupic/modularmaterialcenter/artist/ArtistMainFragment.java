/*
 * Shows an artist's page as one list: an ArtistInfoView header, the artist's albums through
 * ArtistAlbumAdapter, and a footer linking to the creator plan page. Data arrives through
 * setData(), and refreshList() fills the list only once both the views and the data exist,
 * whichever comes last. The adapter calls back onAlbumClick() to open an album's detail screen and
 * onAlbumDownload() to apply a downloaded album or start a download. Downloads off Wi-Fi ask for
 * consent as on the album detail screen. While registered on the EventBus, the fragment mirrors
 * download events into the adapter's list and drops the album whose id an AlbumDetailEvent
 * carries.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.analytics.EventReporter;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog.AlertDialogBuilder;
import com.renvozo.library.uxkit.util.preference.Option;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meitupic.bridge.ModuleBridge;
import com.renvozo.meitupic.framework.web.WebviewH5Activity;
import com.renvozo.meitupic.materialcenter.core.common.LimitTipsConfig;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.Module;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.module.UserLinksEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.downloadservice.SubCategoryDownloader;
import com.renvozo.meitupic.modularmaterialcenter.R;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArtistMainFragment extends Fragment implements View.OnClickListener, ArtistAlbumAdapter.AlbumActionListener {

    /**
     * Holds the artist data for the whole page, despite the field name; it stays null until
     * setData() runs.
     */
    private UserLinksEntity album;
    /**
     * Set at the end of bindViews(); together with a non-null album it gates refreshList().
     */
    private boolean viewsInitialized = false;

    private RecyclerView albumListView;
    /**
     * The header holder and footer view are built once in bindViews() and handed to the adapter in
     * refreshList().
     */
    private ArtistInfoView headerHolder;
    private View footerView;
    private ArtistAlbumAdapter adapter;

    private boolean fromMaterialCenter;
    private long categoryId;
    private SubModule subModule;//子模块, categoryId确定，就可以确定其模块和对应的从属子模块

    /**
     * Prevents a second non-Wi-Fi prompt from opening while one is showing.
     */
    private Dialog nonWifiDialog;
    /**
     * Starts from the consent stored for the sub-module, if any, and is set to true when the
     * prompt is confirmed.
     */
    private boolean nonWifiConfirmed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            fromMaterialCenter = intent.getBooleanExtra("is_from_material_center", true);
            categoryId = intent.getLongExtra("category_id", 0);
        }
        // When categoryId is 0 no sub-module is resolved, so stored consent is not read and a
        // later consent is not stored.
        if (categoryId != 0) {
            subModule = SubModule.getSubModule(Category.getCategory(categoryId).getSubModuleId());
            Option<Boolean> tip = LimitTipsConfig.subModuleTips.get(this.subModule);
            nonWifiConfirmed = tip != null && tip.getValue();
        }
        // Events are delivered from here until onDestroy(), including while no view exists; the
        // handlers check adapter and album first.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meitu_material_center__artist_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        refreshList();
    }

    private void bindViews(View rootView) {
        albumListView = rootView.findViewById(R.id.artist_album_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        albumListView.setLayoutManager(layoutManager);

        // The header is inflated against the RecyclerView for its layout params but not attached;
        // the adapter receives it in refreshList().
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.meitu_material_center__artist_main_header, albumListView, false);
        headerHolder = new ArtistInfoView(getActivity(), headerView);

        footerView = LayoutInflater.from(getContext()).inflate(R.layout.meitu_material_center__artist_main_footer, albumListView, false);
        footerView.findViewById(R.id.artist_plan).setOnClickListener(this);

        adapter = new ArtistAlbumAdapter(getContext(), this);
        albumListView.setAdapter(adapter);

        viewsInitialized = true;
    }

    /**
     * Adds header, footer and data only after both bindViews() and setData() have run, so it works
     * whichever of the two is called first.
     */
    private void refreshList() {
        if (viewsInitialized && album != null) {
            headerHolder.bind(album);
            adapter.addHeader(headerHolder.getRootView());
            adapter.addFooter(footerView);
            adapter.setData(album);
        }
    }

    public void setData(UserLinksEntity artistAlbum) {
        this.album = artistAlbum;
        refreshList();
    }

    @Override
    public void onAlbumClick(SubCategoryEntity albumItem) {
        // Reports the album click with its id, then opens the detail screen: a plain start inside
        // the material center, and a start for result with request code 237 otherwise.
        EventReporter.reportEventWithParam(AnalyticsEvents.mhStickersalbumclic, "ID", String.valueOf(albumItem.getSubCategoryId()));
        if (fromMaterialCenter) {
            ActivityArtistAlbumDetail.start(getActivity(), albumItem.getSubCategoryId(), categoryId, fromMaterialCenter);
        } else {
            ActivityArtistAlbumDetail.startActivityArtistAlbumDetailForResult(this, albumItem.getSubCategoryId(),
                    categoryId, fromMaterialCenter, 237);
        }
    }

    @Override
    public void onAlbumDownload(SubCategoryEntity albumItem) {
        if (albumItem != null) {
            // Downloaded albums are applied through ModuleBridge and albums already downloading
            // are ignored. Any other status goes through the network checks: toast without
            // network, immediate download on Wi-Fi or with consent, otherwise the prompt.
            if (albumItem.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                long subModuleId = Category.getCategory(categoryId).getSubModuleId();
                ModuleBridge.applyMaterialByIds(getActivity(), this, Module.BEAUTIFY_PIC.getId(),
                        subModuleId, categoryId, albumItem.getSubCategoryId(), new long[0], false, fromMaterialCenter);
            } else if (albumItem.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING) {
                if (NetworkUtils.isNetworkAvailable(BaseApplication.getBaseApplication())) {
                    if (NetworkUtils.isWifi(BaseApplication.getBaseApplication())) {//连接WIFI
                        downloadAlbum(albumItem);
                    } else if (nonWifiConfirmed) {//非WIFI, 用户已允许非WIFI下载
                        downloadAlbum(albumItem);
                    } else if (!(nonWifiDialog != null && nonWifiDialog.isShowing())) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                        builder.setTitle(R.string.network_alert);
                        builder.setMessage(R.string.non_wifi_alert);
                        builder.setPositiveButton(R.string.meitu_material_center__batch_download_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Network is checked again on confirm because it may have
                                        // dropped while the prompt was open.
                                        int oldNetType = NetworkUtils.getNetworkType(getActivity());
                                        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                                            dialog.dismiss();
                                            NetworkUtils.showNetworkError(getActivity(), oldNetType);
                                        } else {//始终允许非WIFI网络下下载
                                            nonWifiConfirmed = true;
                                            //记下用户选择的结果
                                            if (subModule != null) {
                                                // Stores consent per sub-module under a fixed prefix
                                                // plus the sub-module name, which onCreate() reads
                                                // back on later visits.
                                                Option tip = new Option("key_non_wifi_download_prefix" + subModule.name(), true);
                                                LimitTipsConfig.subModuleTips.put(subModule, tip);
                                            }
                                            downloadAlbum(albumItem);
                                            dialog.dismiss();
                                        }
                                    }
                                });
                        builder.setNegativeButton(R.string.cancel,
                                ArtistMainDismissListener.getInstance());
                        nonWifiDialog = builder.create(2);
                        nonWifiDialog.show();
                    }
                } else {//无网络
                    ToastUtils.show(R.string.feedback_error_network);
                }
            }
        }
    }

    /**
     * Reports the download entry with a fixed category pair and the item's id, marks the item as
     * downloading, queues it, and then refreshes its row through updateAlbumEntity().
     */
    private void downloadAlbum(SubCategoryEntity albumItem) {
        HashMap<String, String> map = new HashMap<>();
        map.put("\u5206\u7c7b", "\u827a\u672f\u5bb6\u4e3b\u9875");
        map.put("ID", String.valueOf(albumItem.getSubCategoryId()));
        EventReporter.dispatchEvent(AnalyticsEvents.mhStickersloadentrance, map);

        albumItem.setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING);
        SubCategoryDownloader.reset().add(albumItem);
        updateAlbumEntity(albumItem);
    }

    /**
     * Receives every SubCategoryEntity posted on the bus, whatever its status, and pushes it into
     * the matching list row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDownloadSuccess(SubCategoryEntity subCategoryEntity) {
        updateAlbumEntity(subCategoryEntity);
    }

    /**
     * Finds the first adapter item with the same sub-category id, copies the download state onto
     * it and notifies the adapter from 0 through that item. For example, a match at index 3 gives
     * onChildRangeChanged(0, 4). With no match, or before the adapter exists, nothing happens.
     */
    private void updateAlbumEntity(SubCategoryEntity subCategoryEntity) {
        if (subCategoryEntity != null && adapter != null && adapter.getSubCategories() != null) {
            long id = subCategoryEntity.getSubCategoryId();
            for (int i = 0; i < adapter.getSubCategories().size(); i++) {
                SubCategoryEntity albumEntity = adapter.getSubCategories().get(i);
                if (id == albumEntity.getSubCategoryId()) {
                    albumEntity.updateDownloadEntity(subCategoryEntity);
                    adapter.onChildRangeChanged(0, i + 1);
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated rapid clicks are dropped so the web page opens once.
        if (ClickThrottle.isRepeatedClick()) {
            return;
        }

        int viewId = v.getId();
        if (viewId == R.id.artist_plan) {
            Intent intent = new Intent(getActivity(), WebviewH5Activity.class);
            intent.putExtra("EXTRA_ONLINE_HTML_FILE", "https://creator.example/");
            startActivity(intent);
        }
    }

    /**
     * Removes the album whose id the event carries from the first category's materials and resets
     * the adapter; only the first category is searched, and null entries are skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAlbumSoldOut(ActivityArtistAlbumDetail.AlbumDetailEvent event) {
        if (event == null || album == null || adapter == null) {
            return;
        }

        List<CategoryEntity> categoryList = album.getCategories();
        if (categoryList == null || categoryList.size() <= 0) {
            return;
        }

        CategoryEntity category = categoryList.get(0);
        if (category == null) {
            return;
        }

        List<SubCategoryEntity> subCategories = category.getAllCategoryMaterials();
        if (subCategories == null) {
            return;
        }

        for (SubCategoryEntity subCategory : subCategories) {
            if (subCategory == null) {
                continue;
            }

            // The list is changed in place, so setData(album) sees it without the removed item;
            // the loop breaks right after the removal so the iterator never advances over the
            // changed list.
            if (subCategory.getSubCategoryId() == event.getAlbumId()) {
                subCategories.remove(subCategory);
                adapter.setData(album);
                break;
            }
        }
    }
}
