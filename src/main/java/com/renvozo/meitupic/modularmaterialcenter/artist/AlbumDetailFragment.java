/*
 * Shows one sticker album's detail page and drives its download button. The page shows the preview
 * image, name, use count, description and artist info. The album arrives through setAlbum(), which
 * may run before or after the views are bound; both onViewCreated() and setAlbum() call
 * refreshUi(), which renders only once both are present. A tap on the download button either
 * applies an already downloaded album through ModuleBridge or starts a download, first asking for
 * consent on a non-Wi-Fi network unless that consent was stored for the category's sub-module.
 * Download progress comes back as SubCategoryEntity events on the EventBus and is mirrored onto
 * the album and the button.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.renvozo.analytics.EventReporter;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog.AlertDialogBuilder;
import com.renvozo.library.uxkit.util.preference.Option;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.uxkit.widget.ArtistDownloadButton;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meitupic.bridge.ModuleBridge;
import com.renvozo.meitupic.framework.web.WebviewH5Activity;
import com.renvozo.meitupic.materialcenter.core.common.LimitTipsConfig;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.Module;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.module.StickerAlbumEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.UserEntity;
import com.renvozo.meitupic.materialcenter.core.downloadservice.SubCategoryDownloader;
import com.renvozo.meitupic.modularmaterialcenter.R;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Album being shown; it stays null until setAlbum() runs, and every path that uses it checks
     * for null first.
     */
    private StickerAlbumEntity album;
    /**
     * Set at the end of bindViews(); refreshUi() checks it so that a setAlbum() call made before
     * the view exists does nothing, and onViewCreated() later renders the stored album.
     */
    private boolean viewsInitialized = false;

    private TextView albumName;
    private TextView artistName;
    private TextView albumUsed;
    private TextView albumDescription;
    private ArtistDownloadButton downloadButton;
    private ImageView albumPreview;
    private TextView artistNickName;
    private TextView copyRight;
    private ImageView artistAvatar;

    /**
     * Both are read from the host activity's intent in onCreate(); fromMaterialCenter defaults to
     * true and categoryId to 0 when the extras are absent.
     */
    private boolean fromMaterialCenter;
    private long categoryId;
    /**
     * Resolved from categoryId; stays null when categoryId is 0, and then a non-Wi-Fi consent
     * lives only in nonWifiConfirmed and is not stored.
     */
    private SubModule subModule;

    /**
     * Kept so that startDownload() does not open a second prompt while one is still showing.
     */
    private Dialog nonWifiDialog;
    /**
     * True once downloads off Wi-Fi are allowed, either from consent stored earlier for this
     * sub-module or from the prompt; when true the prompt is skipped.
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
        // With no category there is no sub-module to look up, so stored consent is not read and
        // the prompt will be shown off Wi-Fi.
        if (categoryId != 0) {
            subModule = SubModule.getSubModule(Category.getCategory(categoryId).getSubModuleId());
            Option<Boolean> tip = LimitTipsConfig.subModuleTips.get(this.subModule);
            nonWifiConfirmed = tip != null && tip.getValue();
        }
        // Registered here and unregistered in onDestroy(), so events can arrive before the view
        // exists or after it is gone; the event handler checks downloadButton and album for that
        // reason.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meitu_material_center__artist_album_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        refreshUi();
    }

    private void bindViews(View rootView) {
        albumName = rootView.findViewById(R.id.album_name);
        artistName = rootView.findViewById(R.id.artist_name);
        albumUsed = rootView.findViewById(R.id.album_used);
        albumDescription = rootView.findViewById(R.id.album_description);
        artistNickName = rootView.findViewById(R.id.artist_nick_name);
        copyRight = rootView.findViewById(R.id.copy_right);
        artistAvatar = rootView.findViewById(R.id.artist_avatar);

        downloadButton = rootView.findViewById(R.id.album_download);
        albumPreview = rootView.findViewById(R.id.album_preview);

        rootView.findViewById(R.id.artist_info_rl).setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        copyRight.setOnClickListener(this);
        artistName.setOnClickListener(this);
        rootView.findViewById(R.id.artist_plan).setOnClickListener(this);

        viewsInitialized = true;
    }

    private void refreshUi() {
        if (viewsInitialized && album != null) {
            // The size getters return boxed values, so null is checked before comparing with 0; a
            // zero width or height would break the aspect ratio computed below.
            if (album.getListImageWidth() != null && album.getListImageHeight() != null
                    && album.getListImageWidth() != 0 && album.getListImageHeight() != 0) {
                int actualImageWidth = DensityUtil.getScreenWidth() - DensityUtil.dip2px(20.0F) * 2;//屏幕宽度-2个20
                // The preview fills the screen width minus 20dp on each side and keeps the source
                // aspect ratio. For example, on a 1080px screen at density 3 the width is 1080 - 2
                // * 60 = 960, and a 600x400 source gives 960 / 600 * 400 = 640px high. The
                // division is done in float first so the ratio is not truncated to an integer.
                int actualImageHeight = (int) (((float) actualImageWidth / album.getListImageWidth()) * album.getListImageHeight());
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) albumPreview.getLayoutParams();
                layoutParams.width = actualImageWidth;
                layoutParams.height = actualImageHeight;
                albumPreview.setLayoutParams(layoutParams);
            }

            albumName.setText(album.getName());
            albumUsed.setText(album.getUseCount());
            // An empty or null description hides the text view instead of leaving a blank line.
            if (TextUtils.isEmpty(album.getDetailDescription())) {
                albumDescription.setVisibility(View.GONE);
            } else {
                albumDescription.setText(album.getDetailDescription());
            }

            String albumImageUrl = album.getListImageUrl();
            if (!TextUtils.isEmpty(albumImageUrl)) {
                int defaultImageResId = R.drawable.meitu_material_center__material_preview_item_bg_transparent_one_column;
                // Loads the preview with 16dp rounded corners; the same transparent drawable is
                // shown while loading and when loading fails.
                ImageLoader.with(this)
                        .load(albumImageUrl)
                        .placeholder(defaultImageResId)
                        .error(defaultImageResId)
                        .transform(new RoundedCorners(DensityUtil.dip2px(16.0F)))
                        .into(albumPreview);
            }

            UserEntity userEntity = album.getUserEntity();
            if (userEntity != null) {
                //非空
                artistName.setText(userEntity.getNickname());
                artistNickName.setText(userEntity.getNickname());
                copyRight.setText(getString(R.string.meitu_material_center__copy_right) + userEntity.getNickname());

                String userImageUrl = userEntity.getAvatarUrl();
                if (!TextUtils.isEmpty(userImageUrl)) {
                    int defaultImageResId = R.drawable.meitu_material_center__artist_avatar_default;
                    ImageLoader.with(this)
                            .load(userImageUrl)
                            .placeholder(defaultImageResId)
                            .error(defaultImageResId)
                            .into(artistAvatar);
                }
            }

            // Maps the album's stored download status onto the button; any status other than
            // downloading or downloaded shows the plain download state.
            switch (album.getDownloadStatus()) {
                case DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING:
                    downloadButton.showDownloading();
                    break;
                case DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED:
                    downloadButton.showDownloaded();
                    break;
                default:
                    downloadButton.showDownload();
                    break;
            }
        }
    }

    /**
     * Can be called before the view exists; refreshUi() then does nothing until onViewCreated()
     * renders.
     */
    public void setAlbum(StickerAlbumEntity album) {
        this.album = album;
        refreshUi();
    }

    @Override
    public void onClick(View v) {
        // Repeated rapid clicks are dropped, so one burst of taps cannot open two screens or start
        // two downloads.
        if (ClickThrottle.isRepeatedClick()) {
            return;
        }

        int viewId = v.getId();
        if (viewId == R.id.artist_info_rl || viewId == R.id.artist_name) {
            if (album != null) {
                UserEntity artist = album.getUserEntity();

                //此处只判断是否为空
                if (artist != null && artist.getId() != null) {
                    // Reports the artist click with the artist id, then opens the artist page: a
                    // plain start inside the material center, and elsewhere a start for result
                    // with request code 237.
                    EventReporter.reportEventWithParam(AnalyticsEvents.mhStickersmorestickerclick, "ID", String.valueOf(artist.getId()));
                    if (fromMaterialCenter) {
                        ActivityArtistMain.start(getActivity(), artist.getId(), categoryId, fromMaterialCenter);
                    } else {
                        ActivityArtistMain.startActivityArtistMainForResult(this, artist.getId(), categoryId, fromMaterialCenter, 237);
                    }
                }
            }
        } else if (viewId == R.id.album_download) {
            startDownload();
        } else if (viewId == R.id.artist_plan) {
            // Opens the creator plan page in the in-app web activity.
            Intent intent = new Intent(getActivity(), WebviewH5Activity.class);
            intent.putExtra("EXTRA_ONLINE_HTML_FILE", "https://creator.example/");
            startActivity(intent);
        }
    }

    private void startDownload() {
        if (album != null) {
            // The button's status picks the action: status 2 applies the album through
            // ModuleBridge with an empty id array, status 0 goes through the network checks below,
            // and any other status does nothing.
            if (downloadButton.getStatus() == 2) {
                long subModuleId = Category.getCategory(categoryId).getSubModuleId();
                ModuleBridge.applyMaterialByIds(getActivity(), this, Module.BEAUTIFY_PIC.getId(),
                        subModuleId, categoryId, album.getSubCategoryId(), new long[0], false, fromMaterialCenter);
            } else if (downloadButton.getStatus() == 0) {
                // No network shows a toast; Wi-Fi or earlier consent downloads at once; otherwise
                // the consent prompt is shown unless one is already up.
                if (NetworkUtils.isNetworkAvailable(BaseApplication.getBaseApplication())) {
                    if (NetworkUtils.isWifi(BaseApplication.getBaseApplication())) {//连接WIFI
                        downloadAlbum();
                    } else if (nonWifiConfirmed) {//非WIFI, 用户已允许非WIFI下载
                        downloadAlbum();
                    } else if (!(nonWifiDialog != null && nonWifiDialog.isShowing())) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                        builder.setTitle(R.string.network_alert);
                        builder.setMessage(R.string.non_wifi_alert);
                        builder.setPositiveButton(R.string.meitu_material_center__batch_download_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Network state is read again on confirm because it may
                                        // have changed while the prompt was open; the type read
                                        // before that check is what the error display receives.
                                        int oldNetType = NetworkUtils.getNetworkType(getActivity());
                                        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                                            dialog.dismiss();
                                            NetworkUtils.showNetworkError(getActivity(), oldNetType);
                                        } else {//始终允许非WIFI网络下下载
                                            nonWifiConfirmed = true;
                                            //记下用户选择的结果
                                            if (subModule != null) {
                                                // Consent is stored per sub-module under a key made
                                                // of a fixed prefix and the sub-module name, so
                                                // later onCreate() calls for the same sub-module
                                                // read it back and skip the prompt.
                                                Option tip = new Option("key_non_wifi_download_prefix" + subModule.name(), true);
                                                LimitTipsConfig.subModuleTips.put(subModule, tip);
                                            }
                                            downloadAlbum();
                                            dialog.dismiss();
                                        }
                                    }
                                });
                        builder.setNegativeButton(R.string.cancel,
                                AlbumDetailDismissListener.getInstance());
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
     * Reports the download entry with a fixed category pair and the album's sub-category id. It
     * then marks the album and the button as downloading before queuing the album with the
     * downloader, so the button changes at once rather than on the first event.
     */
    private void downloadAlbum() {
        HashMap<String, String> map = new HashMap<>();
        map.put("\u5206\u7c7b", "\u4e13\u8f91\u8be6\u60c5\u9875");
        map.put("ID", String.valueOf(album.getSubCategoryId()));
        EventReporter.dispatchEvent(AnalyticsEvents.mhStickersloadentrance, map);

        album.setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING);
        downloadButton.showDownloading();
        SubCategoryDownloader.reset().add(album);
    }

    /**
     * Handles every download status, not only success. Events for other albums are ignored, and a
     * matching one is copied onto the album so the button follows its status. For downloading,
     * showDownloading() is called only when the button's status is not already 1; any other status
     * restores the download state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDownloadSuccess(SubCategoryEntity subCategoryEntity) {
        if (subCategoryEntity == null || downloadButton == null || album == null || subCategoryEntity.getSubCategoryId() != album.getSubCategoryId()) {
            return;
        }
        album.updateDownloadEntity(subCategoryEntity);
        if (subCategoryEntity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
            downloadButton.showDownloaded();
        } else if (subCategoryEntity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING) {
            if (downloadButton.getStatus() != 1) {
                downloadButton.showDownloading();
            }
        } else {
            downloadButton.showDownload();
        }
    }
}
