/*
 * Bottom-anchored share dialog for one album, whose id comes from the newInstance arguments. A
 * click maps the view to a platform, checks that the platform is available, then looks in
 * ActivityArtistAlbumDetail.shareList for an entry with the same share type. A hit is shared or
 * has its link copied; a miss starts FetchShareListTask, whose callback refills that list and
 * repeats the lookup. Sharing runs on pool threads, and loading-dialog and toast work is posted to
 * the UI thread through small Runnable classes. Those classes and callbacks share the
 * loadingDialog, isDestroyed, shareRequest and shareType fields.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.renvozo.analytics.EventReporter;
import com.renvozo.debugpanel.SafeDialogFragment;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.libmtsns.Facebook.FacebookShare;
import com.renvozo.libmtsns.Weixin.WeixinShare;
import com.renvozo.libmtsns.extra.ImageShare;
import com.renvozo.libmtsns.framwork.core.ShareContent;
import com.renvozo.libmtsns.news.NewsShare;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.uxkit.util.storage.StorageUtils;
import com.renvozo.library.uxkit.widget.LoadingDialog;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.res.ResourcesUtils;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.uxkit.util.o.StorageUtil;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meitupic.modularmaterialcenter.R;
import com.renvozo.mtcommunity.common.CommunitySharePlatform;
import com.renvozo.mtcommunity.common.bean.ShareBean;
import com.renvozo.mtcommunity.common.network.api.impl.ApiResponseCallback;
import com.renvozo.mtcommunity.common.bean.impl.ResponseBean;
import com.renvozo.mtcommunity.common.utils.ImageCompressor;
import com.renvozo.mtcommunity.common.utils.share.ShareHelper;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.view.web.share.ShareImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ShareDialogFragment extends SafeDialogFragment implements View.OnClickListener {
    /**
     * -1 means no id was given, and onCreate then closes the dialog; otherwise the id is sent as
     * sticker_id and reported with analytics.
     */
    long albumId = -1;
    private static final String TAG = ShareDialogFragment.class.getSimpleName();
    /**
     * Parallel to SHARE_PLATFORMS by index for the first six ids; the seventh, the "more" button,
     * has no platform and stands for copying the link.
     */
    private static final int[] SHARE_VIEW_IDS = {
            R.id.tv_share_moments, R.id.tv_share_weixin, R.id.tv_share_sina, R.id.tv_share_qzone,
            R.id.tv_share_qq, R.id.tv_share_fb, R.id.tv_share_more };
    private static final CommunitySharePlatform[] SHARE_PLATFORMS = new CommunitySharePlatform[] {
            CommunitySharePlatform.WEIXIN_CIRCLE, CommunitySharePlatform.WEIXIN_FRIEND,
            CommunitySharePlatform.SINA, CommunitySharePlatform.QQ_ZONE, CommunitySharePlatform.QQ,
            CommunitySharePlatform.FACEBOOK };
    /**
     * doShare indexes this by share type minus one to get the type name passed to
     * ShareHelper.share, e.g. type 2 reads the second entry.
     */
    private static final String[] SHARE_TYPE_NAMES = new String[] {
            "SHARE_ITEM_QQ",
            "WeChat_Friend",
            "QQ_Zone", "WeiBo",
            "WeChat_Moments",
            "Facebook" };
    private ShareHelper shareManager = new ShareHelper();
    /**
     * ShowLoadingTask creates this on the UI thread at the first showLoading, so it is null until
     * then.
     */
    LoadingDialog loadingDialog;
    /**
     * Set by onDestroy and by the back-key listener, and reset by doShare before a download;
     * doShare and onList check it and drop the share when it is true.
     */
    boolean isDestroyed = false;
    ShareImageDownloader webShareHelper = new ShareImageDownloader();
    /**
     * Non-null only while a share-list request is pending; both callback methods set it back to
     * null.
     */
    HttpRequest shareRequest;
    /**
     * Share type of the last click, kept so the list callback can look for the same type once the
     * list arrives; 7 means copy link.
     */
    int shareType;
    /**
     * Static, so paths from every instance pile up until clearShareCache deletes the files and
     * empties the list.
     */
    private static ArrayList<String> shareCacheFiles = new ArrayList<String>();

    public static ShareDialogFragment newInstance(long albumId) {
        ShareDialogFragment shareFragment = new ShareDialogFragment();
        Bundle args = new Bundle();
        args.putLong("key_album_id", albumId);
        shareFragment.setArguments(args);
        return shareFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments or a missing key leave albumId at -1, and the dialog is dismissed at
        // once.
        if (getArguments() != null) {
            albumId = getArguments().getLong("key_album_id", -1);
        }
        if (albumId == -1) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View shareView;
        // A language code of 1 picks community_dialog_share_chinese; any other value uses the
        // default layout.
        if (AppConfig.getInstance().getAppLanguage(BaseApplication.getApplication(), true) == 1) {
            shareView = inflater.inflate(R.layout.community_dialog_share_chinese, container, false);
        } else {
            shareView = inflater.inflate(R.layout.community_dialog_share, container, false);
        }

        return shareView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setWindowAnimations(R.style.dialog_show_bottom_style);

        bindClickListeners(view);
    }

    private void bindClickListeners(View view) {
        // Both layouts must hold the cancel view and every id in SHARE_VIEW_IDS, since the
        // findViewById results are used without a null check.
        view.findViewById(R.id.cancel).setOnClickListener(this);
        for (int viewId : SHARE_VIEW_IDS) {
            view.findViewById(viewId).setOnClickListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Transparent background, full screen width, 248 dp tall, anchored at the bottom; a touch
        // outside cancels it.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        final WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = DensityUtil.getScreenWidth();
        params.height = DensityUtil.dip2px(248.0f);
        params.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(params);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            dismissAllowingStateLoss();
        } else {
            // Every id other than cancel, including unknown ones, goes to handleShareClick.
            handleShareClick(id);
        }
    }

    public void copyShareLink(com.renvozo.mtcommunity.common.bean.ShareBean shareBean) {
        // A null entry gets the request-failed toast; otherwise the type is reported, the entry's
        // URL goes on the clipboard as plain text, a toast confirms, and the dialog closes.
        if (shareBean == null) {
            ToastUtils.show(getString(R.string.share_request_failed));
        } else {
            reportShareType(shareBean.getShare_type());
            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("copy link", shareBean.getUrl()));
            ToastUtils.show(R.string.community_share_copy_success_notify);
            dismissAllowingStateLoss();
        }
    }

    private void handleShareClick(int viewId) {
        CommunitySharePlatform platform = null;
        // Takes the platform at the index of the clicked id, e.g. tv_share_qq at index 4 gives QQ;
        // the "more" id is skipped, so its platform stays null.
        for (int i = 0; i < SHARE_VIEW_IDS.length; i++) {
            if (SHARE_VIEW_IDS[i] == viewId && viewId != R.id.tv_share_more) {
                platform = SHARE_PLATFORMS[i];
                break;
            }
        }

        // Ids not in the table stop here; only the "more" button goes on with a null platform.
        if (platform == null && viewId != R.id.tv_share_more) {
            return;
        }

        // A null platform counts as available, so copy link always goes on.
        if (checkPlatformInstalled(platform)) {
            //分享逻辑,统一为：传缓存的数据列表
            if (platform == null) {
                //7 为复制链接
                shareType = 7;
            } else {
                shareType = platform.getShareType();
            }

            // The first non-null cached entry whose share type matches wins, and the method
            // returns after one share or copy.
            for (com.renvozo.mtcommunity.common.bean.ShareBean shareBean : ActivityArtistAlbumDetail.shareList) {
                if (shareBean != null) {
                    if (shareBean.getShare_type() == shareType) {
                        if (shareType == 7) {
                            //复制链接的时候直接写入剪贴板
                            copyShareLink(shareBean);
                        } else {
                            ThreadPool.getInstance().execute(ShareBeanTask.create(this, shareBean));
                        }
                        return;
                    }
                }
            }

            // Nothing cached matched, or the list is empty, so the list is fetched;
            // shareRequestCallback finishes the click using shareType.
            fetchShareList();
        }
    }

    private void fetchShareList() {
        ThreadPool.getInstance().execute(FetchShareListTask.create(this));
    }

    //判断是不是有对应分享平台
    private boolean checkPlatformInstalled(CommunitySharePlatform platform) {
        // Starts true so that a null platform counts as available; only a known but unavailable
        // platform shows a toast naming it.
        boolean installed = true;
        if (platform != null) {
            installed = isPlatformAvailable(getActivity(), platform.getShareType());
            if (!installed) {
                ToastUtils.show(String.format(ResourcesUtils.getString(R.string.share_unable_format), platform.getPlatformName()));
            }
        }
        return installed;
    }

    /**
     * 平台判断
     *
     * @param context   Activity
     * @param shareType 分享类型
     * @return true 安装 false 未安装
     */
    public static boolean isPlatformAvailable(Context context, int shareType) {
        boolean installed;

        // Each of the six platform types maps to an install check in the sharing library, and the
        // two Weixin types use the same check, as do QZone and QQ. Any other type, 7 included, is
        // logged and gives false.
        if (CommunitySharePlatform.WEIXIN_CIRCLE.getShareType() == shareType) {
            installed = WeixinShare.isInstalled(context);
        } else if (CommunitySharePlatform.WEIXIN_FRIEND.getShareType() == shareType) {
            installed = WeixinShare.isInstalled(context);
        } else if (CommunitySharePlatform.SINA.getShareType() == shareType) {
            installed = ImageShare.isInstalled(context);
        } else if (CommunitySharePlatform.QQ_ZONE.getShareType() == shareType) {
            installed = NewsShare.isInstalled(context);
        } else if (CommunitySharePlatform.QQ.getShareType() == shareType) {
            installed = NewsShare.isInstalled(context);
        } else if (CommunitySharePlatform.FACEBOOK.getShareType() == shareType) {
            installed = FacebookShare.isInstalled(context);
        } else {
            Debug.log(TAG, "not find share type");
            installed = false;
        }
        return installed;
    }

    /**
     * Empty ShareContent passed to every share as its listener, so share results get no handling
     * here.
     */
    ShareContent shareListener = new ShareContent() {
    };

    /**
     * Reports the type, then shares. For an image URL starting with http on any type but Facebook,
     * it downloads the image into the share cache, compresses it and shares the local file. Any
     * other image is shared as given. The loading dialog is hidden at the end.
     */
    final void doShare(final Activity activity, com.renvozo.mtcommunity.common.bean.ShareBean clickShareBean, final ShareContent shareContent) {
        if (clickShareBean != null) {
            reportShareType(clickShareBean.getShare_type());
        }

        final String shareType;
        // Share type t reads SHARE_TYPE_NAMES[t - 1], so t must be 1 to 6; e.g. type 6 reads the
        // last entry.
        shareType = SHARE_TYPE_NAMES[clickShareBean.getShare_type() - 1];
        // Only the first four characters are compared, case-insensitively, so http and https URLs
        // both take the download path.
        if (!TextUtils.isEmpty(clickShareBean.getImage()) && (clickShareBean.getImage().substring(0, 4).equalsIgnoreCase("http"))
                && (clickShareBean.getShare_type() != CommunitySharePlatform.FACEBOOK.getShareType())) { //网络图片先下载到本地再分享
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                hideLoading();
                ToastUtils.show(R.string.feedback_error_network);
                return;
            }
            // Cleared just before the wait, so the check below stops the share only if a back
            // press or onDestroy happens during this download.
            isDestroyed = false;
            showLoading();

            // getShareCacheDir returns null when the folder can't be made; then nothing is
            // downloaded or shared, and the code falls through to hideLoading.
            final String saveDir = getShareCacheDir(activity);
            if (!TextUtils.isEmpty(saveDir)) {
                String encodedDisplayUrl = appendImageStyle(clickShareBean.getImage());
                String savedFile = webShareHelper.resolveImagePathInDir(encodedDisplayUrl, "facebook", saveDir);
                // An empty path means the download failed. If the network is still up and under
                // 1024 KB are free, the toast names storage; otherwise it names the network.
                if (TextUtils.isEmpty(savedFile)) {
                    //若网络可用的情况下，检查内存
                    if (NetworkUtils.isNetworkAvailable(activity) && StorageUtil.getAvailableSpaceKb() < 1024) {
                        ToastUtils.show(R.string.storage_no_enough);
                    } else {
                        ToastUtils.show(R.string.feedback_error_network);
                    }
                    hideLoading();
                    return;
                }

                // The file is compressed in place, recorded for clearShareCache, and its path
                // replaces the URL on the entry, so sharing that cached entry again takes the
                // local-path branch.
                ImageCompressor.compressToFile(activity, savedFile);
                shareCacheFiles.add(savedFile);
                clickShareBean.setImage(savedFile);
                if (!isDestroyed) {
                    shareManager.share(activity, shareType, clickShareBean.getImage(), clickShareBean.getTitle(), null, clickShareBean.getContent(), clickShareBean.getUrl(), shareContent);
                } else {
                    hideLoading();
                    return;
                }

            }
        } else {
            // Non-empty local paths are recorded too, so clearShareCache may delete them as well.
            String path = clickShareBean.getImage();
            if (!TextUtils.isEmpty(path)) {
                shareCacheFiles.add(path);
            }
            shareManager.share(activity, shareType, clickShareBean.getImage(), clickShareBean.getTitle(), null, clickShareBean.getContent(), clickShareBean.getUrl(), shareContent);
        }
        hideLoading();
    }

    /**
     * An empty URL becomes null. A URL not ending in gif, in any case, gets "!creator168"
     * appended, e.g. ".../a.jpg" becomes ".../a.jpg!creator168"; gif URLs come back unchanged.
     */
    private String appendImageStyle(String url) {
        if (TextUtils.isEmpty(url)) {
            url = null;
        } else if (!url.toLowerCase().endsWith("gif")) {
            StringBuilder buffer = new StringBuilder(url);
            buffer.append("!creator168");
            url = buffer.toString();
        }
        return url;
    }

    public static String getShareCacheDir(Context context) {
        // Builds "<external cache dir>/ShareLink" and creates it if needed, returning null only
        // when mkdirs fails.
        String shareDir = context.getApplicationContext().getExternalCacheDir() + "/ShareLink";
        File file = new File(shareDir);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return null;
            }
        }
        return shareDir;
    }

    /**
     * 清理分享文件缓存
     */
    public static void clearShareCache() {
        // Directories in the list go to StorageUtils.deleteFiles and plain files to
        // deleteRecursively, while paths that no longer exist are skipped; the list is then
        // emptied.
        if (shareCacheFiles != null && !shareCacheFiles.isEmpty()) {
            for (String file : shareCacheFiles) {
                File tmpFile = new File(file);
                if (tmpFile.exists()) {
                    if (tmpFile.isDirectory()) {
                        StorageUtils.deleteFiles(tmpFile);
                    } else {
                        StorageUtils.deleteRecursively(tmpFile);
                    }
                }
            }
            shareCacheFiles.clear();
        }
    }

    /**
     * Handles the share-list reply. onResponse shows the server message or a network-error toast.
     * onList replaces the cached list and retries the lookup for shareType.
     */
    ApiResponseCallback<com.renvozo.mtcommunity.common.bean.ShareBean> shareRequestCallback = new ApiResponseCallback<com.renvozo.mtcommunity.common.bean.ShareBean>() {
        @Override
        public void onResponse(ResponseBean responseBean) {
            super.onResponse(responseBean);
            // Cleared so the back-key listener no longer cancels a request that has already
            // finished.
            shareRequest = null;
            // With no activity returned, the loading dialog is left as it is and no toast is
            // shown.
            Activity activity = getSafeActivity();
            if (activity != null) {
                hideLoading();
                activity.runOnUiThread(ShowToastTask.create(responseBean != null ? responseBean.getMsg() : ""));
            }
        }

        @Override
        public void onList(ArrayList<com.renvozo.mtcommunity.common.bean.ShareBean> list, boolean hasNext) {
            super.onList(list, hasNext);
            shareRequest = null;
            if (!isDestroyed) {
                Activity activity = getSafeActivity();
                if (activity != null) {
                    if (list != null) {
                        // The fetched list replaces the one cached in ActivityArtistAlbumDetail,
                        // so later clicks can match without a new request.
                        ActivityArtistAlbumDetail.shareList.clear();
                        ActivityArtistAlbumDetail.shareList.addAll(list);

                        for (com.renvozo.mtcommunity.common.bean.ShareBean shareBean : ActivityArtistAlbumDetail.shareList) {
                            if (shareBean != null) {
                                if (shareBean.getShare_type() == shareType) {
                                    // Copy link is posted to the UI thread through ShowShareTask;
                                    // other types call doShare directly on the callback's thread.
                                    if (shareType == 7) {
                                        //复制链接的时候直接写入剪贴板
                                        hideLoading();
                                        activity.runOnUiThread(ShowShareTask.create(ShareDialogFragment.this, shareBean));
                                    } else {
                                        doShare(activity, shareBean, shareListener);
                                    }
                                    return;
                                }
                            }
                        }
                    }

                    // A null list or no matching type only hides the loading dialog, with no
                    // message.
                    hideLoading();
                }
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the fragment destroyed so a pending list callback or download won't share
        // afterwards, then hides the loading dialog.
        isDestroyed = true;
        hideLoading();
    }

    final void showLoading() {
        // Posted to the activity's UI thread so pool threads and callbacks can call it; with no
        // activity it does nothing.
        Activity activity = getSafeActivity();
        if (null != activity) {
            activity.runOnUiThread(ShowLoadingTask.create(this));
        }
    }

    final void hideLoading() {
        Activity activity = getSafeActivity();
        if (null != activity) {
            activity.runOnUiThread(HideLoadingTask.create(this));
        }
    }


    //统计分享类型
    private void reportShareType(int shareType) {
        // Sends the type's display name and the album id with the album share click event.
        HashMap<String, String> map = new HashMap<>();
        map.put("分类", getShareTypeName(shareType));
        map.put("ID", String.valueOf(albumId));
        EventReporter.dispatchEvent(AnalyticsEvents.mhStickersalbumshareclic, map);
    }

    /**
     * Maps share types 1 to 7 to Chinese display names for analytics, e.g. 7 gives the copy-link
     * label; any other type gives an empty string.
     */
    private String getShareTypeName(int shareType) {
        String shareTypeName = "";
        switch (shareType) {
            case 1:
                shareTypeName = "QQ好友";
                break;
            case 2:
                shareTypeName = "微信";
                break;
            case 3:
                shareTypeName = "QQ空间";
                break;
            case 4:
                shareTypeName = "新浪微博";
                break;
            case 5:
                shareTypeName = "朋友圈";
                break;
            case 6:
                shareTypeName = "Facebook";
                break;
            case 7:
                shareTypeName = "复制链接";
                break;
        }
        return shareTypeName;
    }
}
