/*
 * Presents the camera post-processing share board and routes each tapped target to a share path.
 * onCreateView inflates a language-specific board and wires every button to onClick, which drops
 * rapid repeat taps, reports an analytics event and calls shareWithMessage with a drawable
 * resource id that doubles as a message code. prepareAndShare makes sure the image file exists,
 * rebuilding it inside a TaskDialog when it is missing, then posts that code and the path to
 * ShareHandler. The handler dispatches per code to ShareManager, the ShareHelper flow, a system
 * chooser or an upload activity, then resumes the filter preview. imagePath is read at tap time,
 * so setImagePath must run first or a tap does nothing.
 */
package com.renvozo.app.meitucamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.facebook.FacebookSdk;
import com.renvozo.app.meitucamera.controller.postprocess.picture.PictureSaveController;
import com.renvozo.app.meitucamera.widget.CameraLayoutAdjuster;
import com.renvozo.analytics.EventReporter;
import com.renvozo.ibon.UploadToServerAcitivity;
import com.renvozo.ibon.utils.IbonPullAgent;
import com.renvozo.libmtsns.Facebook.PlatformFacebook;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.util.handler.WeakReferenceHandler;
import com.renvozo.library.uxkit.util.storage.StorageUtils;
import com.renvozo.library.uxkit.widget.TaskDialog;
import com.renvozo.meitupic.framework.util.BitmapFileUtils;
import com.renvozo.meitupic.framework.share.ShareManager;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.mtxx.config.StorageDirs;
import com.renvozo.pushagent.helper.OnOffSwitchHelper;
import com.mt.apptools.FileUtils;
import com.mt.mtxx.media.MediaStorage;
import com.mt.mtxx.mtxx.share.ShareDialog;
import com.mt.mtxx.mtxx.share.ShareHelper;
import com.mt.mtxx.mtxx.share.ShareUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ShareFragment extends CameraBaseFragment implements View.OnClickListener {
    public static final String TAG = ShareFragment.class.getSimpleName();

    /**
     * Receives the codes posted by prepareAndShare and its TaskDialog; ShareHandler gets the
     * fragment through WeakReferenceHandler rather than a strong field.
     */
    private Handler handler = new ShareHandler(this);
    /**
     * Created lazily by shareFile and reused by ShareCallback when the OK button shares again.
     */
    private ShareHelper shareHelper;
    /**
     * Time in milliseconds of the last onClick, updated even for taps that isDoubleClick rejects.
     */
    private long lastClickTime;
    /**
     * Captions set by the host and read by ShareHandler when it builds the text for their matching
     * targets.
     */
    private String weiboText;
    private String qzoneText;
    private String meipaiText;
    /**
     * Source image for every share; doWork may replace it with the path returned by the save
     * controller.
     */
    private String imagePath;

    public static ShareFragment newInstance() {
        return new ShareFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.meitu_camera__fragment_share_layout, container, false);

        root.findViewById(R.id.btn_cancel).setOnClickListener(this);

        // Sizes the board to the camera's standard bottom margin minus 48dp. For example, with a
        // 300px margin at density 2.0 this gives 300 - 96 = 204px.
        View scrollView = root.findViewById(R.id.sv_share_board);
        ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        layoutParams.height = CameraLayoutAdjuster.standardBottomMargin - DensityUtil.dip2px(48.0F);
        scrollView.setLayoutParams(layoutParams);

        // The language code picks one of two board stubs; the ibon button is considered only on
        // the non-code-1 board.
        int language = AppConfig.getInstance().getAppLanguage(BaseApplication.getApplication(), true);
        if (language == 1) {//简体中文
            ViewStub stub = (ViewStub)root.findViewById(R.id.vsb_share_board_zh_cn);
            stub.inflate();
        } else {
            ViewStub stub = (ViewStub)root.findViewById(R.id.vsb_share_board_other_locale);
            stub.inflate();

            // The ibon button is shown and wired only for language code 2 with the remote switch
            // open; in every other case it is hidden, so onClick never sees its id.
            if (language == 2
                    && OnOffSwitchHelper.isIbonOpen()) {
                View btnIbon = root.findViewById(R.id.btn_ibon);
                btnIbon.setVisibility(View.VISIBLE);
                btnIbon.setOnClickListener(this);
            } else {
                root.findViewById(R.id.btn_ibon).setVisibility(View.GONE);
            }
        }

        // These lookups run after a stub is inflated. Each id must exist in whichever board was
        // inflated, or findViewById returns null and the listener call throws.
        root.findViewById(R.id.btn_weixin).setOnClickListener(this);
        root.findViewById(R.id.btn_weixin_circle).setOnClickListener(this);
        root.findViewById(R.id.btn_qq).setOnClickListener(this);
        root.findViewById(R.id.btn_qzone).setOnClickListener(this);
        root.findViewById(R.id.btn_weibo).setOnClickListener(this);
        root.findViewById(R.id.btn_instagram).setOnClickListener(this);
        root.findViewById(R.id.btn_line).setOnClickListener(this);
        root.findViewById(R.id.btn_facebook).setOnClickListener(this);
        root.findViewById(R.id.btn_more).setOnClickListener(this);
        root.findViewById(R.id.btn_meipai).setOnClickListener(this);
        return root;
    }

    public void setImagePath(String path) {
        imagePath = path;
    }

    public void setQzoneText(String text) {
        qzoneText = text;
    }

    public void setWeiboText(String text) {
        weiboText = text;
    }

    public void setMeipaiText(String text) {
        meipaiText = text;
    }

    /**
     * Treats a tap within 600ms of the previous one as a repeat. Example: taps at 1000ms and
     * 1400ms differ by 400, so the second is rejected. Because lastClickTime is updated on
     * rejected taps too, a steady burst at 400ms intervals stays rejected.
     */
    private synchronized boolean isDoubleClick() {
        boolean isDoubleClick = false;
        if (System.currentTimeMillis() - lastClickTime < 600) {
            isDoubleClick = true;
        }
        lastClickTime = System.currentTimeMillis();
        return isDoubleClick;
    }

    @Override
    public void onClick(View v) {
        if (isDoubleClick()) {
            return;
        }
        // Every reported event carries the same fixed feature entry; each branch adds its own
        // platform entry. Cancel and "more" report nothing.
        HashMap<String, String> map = new HashMap<>();
        map.put("\u529f\u80fd", "AR\u76f8\u673a");
        int id = v.getId();
        if (id == R.id.btn_cancel) {//取消
            // Cancel shares nothing and only returns the activity to filter preview.
            closePostProcess();
        } else if (id == R.id.btn_meipai) {//美拍
            Debug.log(TAG, "btn_meipai clicked!!!");
            map.put("\u5404\u5206\u4eab\u5e73\u53f0icon\u70b9\u51fb", "\u7f8e\u62cd");
            EventReporter.dispatchEvent(AnalyticsEvents.shareClic, map);
            shareWithMessage(R.drawable.save_and_share__meipai_released, imagePath);
        } else if (id == R.id.btn_weixin) {//微信
            map.put("\u5404\u5206\u4eab\u5e73\u53f0icon\u70b9\u51fb", "\u5fae\u4fe1\u597d\u53cb");
            EventReporter.dispatchEvent(AnalyticsEvents.shareClic, map);
            shareWithMessage(R.drawable.save_and_share__weixin_released, imagePath);
        } else if (id == R.id.btn_weixin_circle) {//朋友圈
            map.put("\u5404\u5206\u4eab\u5e73\u53f0icon\u70b9\u51fb", "\u670b\u53cb\u5708");
            EventReporter.dispatchEvent(AnalyticsEvents.shareClic, map);
            shareWithMessage(R.drawable.save_and_share__weixin_circle_released, imagePath);
        } else if (id == R.id.btn_qzone) {//QQ空间
            map.put("\u5404\u5206\u4eab\u5e73\u53f0icon\u70b9\u51fb", "QQ\u7a7a\u95f4");
            EventReporter.dispatchEvent(AnalyticsEvents.shareClic, map);
            shareWithMessage(R.drawable.save_and_share__qzone_released, imagePath);
        } else if (id == R.id.btn_weibo) {//新浪微博
            map.put("\u5404\u5206\u4eab\u5e73\u53f0icon\u70b9\u51fb", "\u65b0\u6d6a\u5fae\u535a");
            EventReporter.dispatchEvent(AnalyticsEvents.shareClic, map);
            shareWithMessage(R.drawable.save_and_share__weibo_released, imagePath);
        } else if (id == R.id.btn_qq) {//QQ好友
            map.put("\u5404\u5206\u4eab\u5e73\u53f0icon\u70b9\u51fb", "QQ\u597d\u53cb");
            EventReporter.dispatchEvent(AnalyticsEvents.shareClic, map);
            shareWithMessage(R.drawable.save_and_share__qq_released, imagePath);
        } else if (id == R.id.btn_more) {//更多
            shareToMore();
        } else if (id == R.id.btn_facebook) {//Facebook
            map.put("\u5404\u5206\u4eab\u5e73\u53f0icon\u70b9\u51fb", "Facebook");
            EventReporter.dispatchEvent(AnalyticsEvents.shareClic, map);
            shareWithMessage(R.drawable.save_and_share__facebook_released, imagePath);
        } else if (id == R.id.btn_instagram) {//Instgram
            map.put("\u5404\u5206\u4eab\u5e73\u53f0icon\u70b9\u51fb", "Instagram");
            EventReporter.dispatchEvent(AnalyticsEvents.shareClic, map);
            shareWithMessage(R.drawable.save_and_share__instagram_released, imagePath);
        } else if (id == R.id.btn_ibon) {//ibon
            map.put("\u5404\u5206\u4eab\u5e73\u53f0icon\u70b9\u51fb", "ibon");
            EventReporter.dispatchEvent(AnalyticsEvents.shareClic, map);
            // Without a network the tap only shows a toast, so nothing is posted and the board
            // stays open. Otherwise ibon data is pulled before the share code is sent.
            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                ToastUtils.showToast(R.string.feedback_error_network);
            } else {
                IbonPullAgent.pullIbonData();
                shareWithMessage(R.drawable.save_and_share__btn_ibon_normal, imagePath);
            }
        } else if (id == R.id.btn_line) {//line
            map.put("\u5404\u5206\u4eab\u5e73\u53f0icon\u70b9\u51fb", "Line");
            EventReporter.dispatchEvent(AnalyticsEvents.shareClic, map);
            shareWithMessage(R.drawable.save_and_share__line_released, imagePath);
        }
    }

    /**
     * Public entry to the chooser path, so it can be triggered without the button.
     */
    public void shareToMore() {
      shareWithMessage(R.drawable.save_and_share__more_released, imagePath);
    }

    /**
     * Uses the share path without an album insert; the drawable id becomes the Message.what code
     * that ShareHandler switches on.
     */
    private void shareWithMessage(final int message, String path){
        prepareAndShare(message, path, false, true);
    }

    /**
     * Checks storage first, gives up silently on an empty path, and posts right away when the file
     * exists. Only a missing file goes through the TaskDialog that rebuilds it.
     */
    private void prepareAndShare(final int message, final String shareImagePath, final boolean saveToAlbum, final boolean delayNetwork) {
        long availableSpace = MediaStorage.getAvailableStorage();
        // A negative available-storage value stops the share with a toast before any file work.
        if(!(availableSpace>=0)){
            ToastUtils.showToast(R.string.storage_no_enough);
            return;
        }
        if (TextUtils.isEmpty(shareImagePath)) {
            return;
        }

        // Fast path: the file is already on disk, so the code goes straight to the handler with no
        // dialog.
        if (FileUtils.fileExists(shareImagePath)) {
            Debug.log(TAG, "FileTools.isFileExist");
            handler.obtainMessage(message, shareImagePath).sendToTarget();
            return;
        }

        // The rebuild dialog needs an activity; when the fragment is detached the tap has no
        // effect.
        Activity activity = getSafeActivity();

        if (activity != null) {
            TaskDialog sharingPrepareDialog = new TaskDialog(activity, false) {
                @Override
                public void doWork() {
                    // Becomes 1 only when a bitmap is decoded and written to shareImagePath; any
                    // other outcome is reported as failure.
                    int isImageUseEnable = 0;

                    // A directory that cannot be created posts the failure message and the work
                    // stops there.
                    if (!StorageUtils.createDirectory(StorageDirs.getSaveDirectory()) || !StorageUtils.createDirectory(StorageDirs.getTemplateDirectory())) {
                        handler.sendEmptyMessage(1);
                        return;
                    }

                    // When the source image is gone, the save controller writes the photo again
                    // and imagePath takes its returned path. With no controller the old path
                    // stays, and the decode below fails.
                    if (!TextUtils.isEmpty(imagePath)) {
                        if (!new File(imagePath).exists()) {
                            PictureSaveController pictureSaveTask = getPicture();
                            if (pictureSaveTask != null) {
                                imagePath = pictureSaveTask.savePhotoToDefaultPath();
                            }
                        }

                        // Decodes with the pixel bounds given here, then re-encodes as JPEG to the
                        // share path.
                        Bitmap bmpForSave = BitmapFileUtils.decodeBitmapWithMaxPixels(imagePath, 1000, 1000);

                        if (BitmapUtils.isAvailable(bmpForSave)) {
                            if (BitmapUtils.saveBitmap(bmpForSave, shareImagePath, Bitmap.CompressFormat.JPEG)) {
                                isImageUseEnable = 1;
                            }
                        }
                    }

                    // Failure posts code 1, which ShareHandler turns into a data-lost toast and
                    // then closes the board.
                    if (isImageUseEnable != 1) {
                        handler.sendEmptyMessage(1);
                    } else {
                        // Not taken from shareWithMessage, which passes false. When taken, the
                        // file is added to the media store and scanned before the share is posted.
                        if (saveToAlbum) {
                            Activity activity = getSafeActivity();
                            if (activity == null) {
                                return;
                            }
                            MediaStorage.insertImage(shareImagePath, activity);
                            MediaStorage.scanMediaFile(shareImagePath, activity);
                        }

                        // Success posts the same target code as the fast path, carrying the
                        // written path.
                        handler.obtainMessage(message, shareImagePath).sendToTarget();
                    }
                }
            };
            sharingPrepareDialog.execute();
        }
    }

    /**
     * Shows the share-failed toast and returns false for an empty path or a file that is not on
     * disk.
     */
    private boolean isFileValid(String filePath) {
        boolean isFileValid = false;
        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.showToast(this.getString(R.string.share_request_failed));
        } else {
            File file = new File(filePath);
            if (!file.exists()) {
                ToastUtils.showToast(this.getString(R.string.share_request_failed));
            } else {
                isFileValid = true;
            }
        }
        return isFileValid;
    }

    /**
     * Used only for the handler's meipai code. Builds ShareHelper on first use from the current
     * activity and returns quietly when detached.
     */
    private void shareFile(String filePath, String imageText) {
        if (isFileValid(filePath)) {
            if (shareHelper == null) {
                Activity activity = getSafeActivity();
                if (activity == null) {
                    return;
                }
                shareHelper = new ShareHelper(activity);
            }
            // The callback keeps the path and text so the OK button in its dialog can share again
            // with the same content.
            ShareCallback callback = new ShareCallback(this, filePath, imageText);
            shareHelper.share(
                    filePath,
                    imageText,
                    callback,
                    3,
                    true
            );
        }
    }

    /**
     * Holds the fragment weakly, so once the fragment has been collected onShareSuccess does
     * nothing.
     */
    private static final class ShareCallback implements ShareHelper.ShareListener {
        private WeakReference<ShareFragment> fragmentRef;
        private String filePath;
        private String shareText;
        private ShareDialog shareDialog;

        public ShareCallback(ShareFragment fragment, String filePath, String shareText) {
            fragmentRef = new WeakReference<>(fragment);
            this.filePath = filePath;
            this.shareText = shareText;
        }

        /**
         * Shows the prompt dialog only when ShareHelper.shouldShowInstallDialog approves the
         * activity, which may be null if the fragment has detached.
         */
        @Override
        public void onShareSuccess() {
            final ShareFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            final Activity activity = fragment.getSafeActivity();
            if (!ShareHelper.shouldShowInstallDialog(activity)) {
                return;
            }

            shareDialog = new ShareDialog(activity);
            shareDialog.setListener(new ShareDialog.ShareDialogListener() {
                @Override
                public void onDialogDismiss() {
                    Debug.log(TAG, "onDialogDismiss");
                    HashMap<String, String> map = new HashMap<>();
                    map.put("\u529f\u80fd", "AR\u76f8\u673a");
                    map.put("\u672a\u5b89\u88c5\u53d6\u6d88", "\u7f8e\u62cd");
                    EventReporter.dispatchEvent(AnalyticsEvents.shareIconToAppNo, map);
                }

                @Override
                public void onOkPressed() {
                    Debug.log(TAG, "onOkPressed");
                    // If the helper reports the app is not installed, this logs the "yes" event,
                    // opens the install page and dismisses. Otherwise it dismisses and shares
                    // again with this same callback, so a later success can show the dialog again.
                    if (fragment.shareHelper != null && !fragment.shareHelper.isInstalled()) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("\u529f\u80fd", "AR\u76f8\u673a");
                        map.put("\u672a\u5b89\u88c5\u786e\u5b9a", "\u7f8e\u62cd");
                        EventReporter.dispatchEvent(AnalyticsEvents.shareIconToAppYes, map);
                        ShareHelper.openInstallPage(activity);
                        shareDialog.dismiss();
                    } else if (fragment.shareHelper != null) {
                        shareDialog.dismiss();
                        fragment.shareHelper.share(
                                filePath,
                                shareText,
                                ShareCallback.this,
                                3,
                                true
                        );
                    }
                }
            });
            shareDialog.show();
        }

        /**
         * Cancel and error are ignored: no toast, and nothing is reported.
         */
        @Override
        public void onShareCancel() {
        }

        @Override
        public void errorCall(String errorMessage) {
        }

    }

    /**
     * Sends the image to any app through the system chooser. It toasts and stops when the path is
     * empty or the file is missing.
     */
    private void shareByChooser(String filePath){
        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.showToast(this.getString(R.string.share_request_failed));
        } else {
            File file = new File(filePath);
            if (!file.exists()) {
                ToastUtils.showToast(this.getString(R.string.share_request_failed));
            } else {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // From Android N, file URIs passed to other apps throw, so a FileProvider content
                // URI is used with read permission. The authority must match the provider declared
                // as the package name plus ".fileProvider".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri = FileProvider
                            .getUriForFile(BaseApplication.getApplication(), BaseApplication.getApplication().getPackageName() + ".fileProvider",
                                    file);
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                } else {
                    // Before N the raw file URI works. setFlags replaces the flags, so each branch
                    // sets only its own.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
                intent.setType("image/*");
                startActivity(Intent.createChooser(intent, this.getString(R.string.share_more2)));
            }
        }
    }


    /**
     * Casts the host to ActivityPicturePostProcess; any other host throws ClassCastException. A
     * null activity is skipped.
     */
    private void closePostProcess() {
        ActivityPicturePostProcess activity = (ActivityPicturePostProcess) getSafeActivity();
        if (activity != null) {
            activity.resumeFilterPreview();
        }
    }

    /**
     * Returns null when detached, which makes doWork keep the old imagePath.
     */
    private PictureSaveController getPicture() {
        ActivityPicturePostProcess activity = (ActivityPicturePostProcess) getSafeActivity();
        return activity != null ? activity.getSaveController() : null;
    }

    private static class ShareHandler extends WeakReferenceHandler<ShareFragment> {

        /**
         * One ShareManager per handler, reused for every code.
         */
        private ShareManager shareManager;

        public ShareHandler(ShareFragment fragment) {
            super(fragment);
            shareManager = new ShareManager();
        }

        @Override
        protected void handleMessage(ShareFragment fragment, Message msg) {
            // With no activity the message is dropped, and the board is not closed either.
            Activity activity = fragment.getSafeActivity();
            if(activity == null)
                return;
            // Each direct target maps to a fixed platform string. Every ShareManager call passes
            // the same trailing 3 and true.
            if (msg.what == R.drawable.save_and_share__weixin_released) {
                shareManager.share(activity, "WeChat_Friend", (String) msg.obj, null, null, 3, true);
            } else if (msg.what == R.drawable.save_and_share__weixin_circle_released) {
                shareManager.share(activity, "WeChat_Moments", (String) msg.obj, null, null, 3, true);
            } else if (msg.what == R.drawable.save_and_share__qzone_released) {
                String qzoneText = fragment.qzoneText;
                // QZone, Weibo and meipai combine the host caption with a fallback string through
                // buildShareText, using a flag from getShareFlag with a different second argument
                // per target.
                String shareText = ShareUtils.buildShareText(ShareUtils.getShareFlag(3, 3), qzoneText, fragment.getString(R.string.share_from_mtxx_android));
                shareManager.share(activity, "QQ_Zone", (String) msg.obj, null, shareText, 3, true);
            } else if (msg.what == R.drawable.save_and_share__weibo_released) {
                String weiboText = fragment.weiboText;
                String shareText = ShareUtils.buildShareText(ShareUtils.getShareFlag(3, 0), weiboText, fragment.getString(R.string.share_from_mtxx_android));
                shareManager.share(activity, "WeiBo", (String) msg.obj, null, shareText, 3, true);
            } else if (msg.what == R.drawable.save_and_share__qq_released) {
                shareManager.share(activity, "SHARE_ITEM_QQ", (String) msg.obj, null, null, 3, true);
            } else if (msg.what == R.drawable.save_and_share__facebook_released) {//Facebook
                // Resets the platform wrapper when the Facebook SDK is not yet initialized, before
                // sharing through ShareManager.
                if (!FacebookSdk.isInitialized()) {
                    new PlatformFacebook(activity).reset();
                }
                shareManager.share(activity, "Facebook", (String) msg.obj, null, null, 3, true);
            } else if (msg.what == R.drawable.save_and_share__more_released) {
                fragment.shareByChooser((String) msg.obj);
            } else if (msg.what == R.drawable.save_and_share__instagram_released) {
                //instragram
                shareManager.share(activity, "Instagram", (String) msg.obj, null, "#Meitu", 3, true);
            } else if (msg.what == R.drawable.save_and_share__line_released) {//Line
                shareManager.share(activity, "Line", (String) msg.obj, null, null, 3, true);
            } else if (msg.what == R.drawable.save_and_share__meipai_released) {//美拍
                String meipaiText = fragment.meipaiText;
                String shareTitle = activity.getString(R.string.share_default_text);
                String shareText = ShareUtils.buildShareText(ShareUtils.getShareFlag(3, 4),
                        meipaiText,
                        shareTitle);
                // Meipai does not go through ShareManager. It runs the ShareHelper flow with its
                // install prompt.
                fragment.shareFile((String) msg.obj, shareText);
            } else if (msg.what == R.drawable.save_and_share__btn_ibon_normal) {//Ibon
                // The upload activity receives the image path under the "imagePath" extra.
                Bundle data = new Bundle();
                data.putString("imagePath", (String) msg.obj);
                Intent intent = new Intent(activity, UploadToServerAcitivity.class);
                intent.putExtras(data);
                fragment.startActivity(intent);
            } else if (msg.what == 1) {
                ToastUtils.showToast(activity.getString(R.string.beauty_data_lost_and_back_home));
            }
            // Runs after every message that reaches this point, including failures and unknown
            // codes, so the board closes once a share is dispatched.
            fragment.closePostProcess();
        }
    }

}
