/*
 * Drives the save, share, publish and return-to-caller actions of the photo post-processing
 * screen. The constructor reads the caller's output URI and crop shape when the intent is flipped,
 * then themes and wires the bottom buttons. Clicks go through onClick to handleSave, shareWithAd
 * or the activity's openPublish. Heavy work runs in TaskDialog doWork bodies, which call
 * savePhotoFileFull and PictureSaver, then report back by posting messages 116 to 119 on the
 * shared UI handler. The volatile processing and saved flags and CameraStateHolder.photoSavedState
 * are shared by every path: a save is skipped while another is marked in progress, the original is
 * cached once, and repeat saves are skipped until the filter changes.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renvozo.album2.analytics.AnalyticsEvents;
import com.renvozo.analytics.EventReporter;
import com.renvozo.app.meitucamera.ActivityPicturePostProcess;
import com.renvozo.app.meitucamera.BaseActivity;
import com.renvozo.app.meitucamera.R;
import com.renvozo.app.meitucamera.controller.procedure.ProcedureCache;
import com.renvozo.app.meitucamera.controller.picturepreview.PicturePreProcessController;
import com.renvozo.app.meitucamera.controller.picturepreview.PicturePreviewController;
import com.renvozo.app.meitucamera.controller.picturepreview.PictureSaver;
import com.renvozo.app.meitucamera.parcelable.PostProcessIntentExtra;
import com.renvozo.app.meitucamera.statistics.CameraStatEvents;
import com.renvozo.app.meitucamera.util.ImageSaver;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.BitmapHelper;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.res.ResourcesUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.UiWrapper;
import com.renvozo.library.uxkit.util.hud.toast.AnimatedTipView;
import com.renvozo.library.uxkit.util.o.MemoryUtil;
import com.renvozo.library.uxkit.util.o.StorageUtil;
import com.renvozo.library.uxkit.widget.TaskDialog;
import com.renvozo.meitupic.bridge.CloudFilterBridge;
import com.renvozo.meitupic.bridge.CommunityBridge;
import com.renvozo.meitupic.bridge.ModuleBridge;
import com.renvozo.meitupic.camera.CameraStateHolder;
import com.renvozo.meitupic.camera.settings.CameraPicSettings;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.meitupic.cloudfilter.CloudFilterAnalytics;
import com.renvozo.meitupic.cloudfilter.CloudFilterDialog;
import com.renvozo.meitupic.cloudfilter.CloudFilterPaths;
import com.renvozo.meitupic.cloudfilter.FaceImageProcessor;
import com.renvozo.meitupic.cloudfilter.ImageSizeChecker;
import com.renvozo.meitupic.cloudfilter.FilterState;
import com.renvozo.meitupic.community.CommunityTipsPopup;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.util.BitmapFileUtils;
import com.renvozo.meitupic.materialcenter.core.baseentities.TopicEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;
import com.renvozo.mtcommunity.common.bean.UserBean;
import com.renvozo.mtcommunity.common.bean.impl.ResponseBean;
import com.renvozo.mtcommunity.common.network.api.impl.ApiResponseCallback;
import com.renvozo.prizeclaw.PrizeClawManager;
import com.renvozo.prizeclaw.model.ClawTimeBean;
import com.renvozo.mzz.view.PrizeClawDialog;
import com.renvozo.util.CacheDirs;
import com.renvozo.util.prefs.SharedPrefs;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashMap;

/** 照片保存的Controller，保存照片的操作都在这里 */
public class PictureSaveController extends AbsUIController implements View.OnClickListener, PrizeClawDialog.DismissListener {

    /**
     * Preference keys read by shouldShowPrizeClaw: a boolean show flag and an end time that is
     * compared against the current time in seconds.
     */
    public static String showFlagKey = "is_show";
    public static String endShowTimeKey = "end_show_time";

    /**
     * Label colours used only in the dark theme; the light theme sets every label to white
     * instead.
     */
    private static final int highlightColor = Color.parseColor("#FF4965");
    private static final int mutedColor = Color.parseColor("#7f868e");

    /**
     * Its flags (flipped, fromAlbum, hasWatermark, sequence, albumTakePhoto, mirrored) choose
     * which save branch runs and how the output is watermarked.
     */
    PostProcessIntentExtra                 intentExtra;
    /**
     * Only the value 2, combined with a true lens argument in savePhotoFileFull, causes the
     * current user's screen name to be passed to PictureSaver.
     */
    private int                            mode;
    private boolean                        lightTheme;

    /**
     * Captured once in the constructor; it receives the numbered messages 116, 117, 118 and 119
     * that end each save flow, as well as delayed posts.
     */
    Handler uiHandler;

    private SaveTextController saveHelper;

    /**
     * Set only by cacheOriginalImage after the original is written. cacheOriginalIfNeeded refuses
     * to run while it is true. It is volatile because TaskDialog work and UI callbacks both read
     * it. savePhotoFileFull declares a local variable of the same name that shadows it.
     */
    volatile boolean saved = false;

    /**
     * True while the original is being written or a picture is being saved. savePhotoFileFull,
     * cacheOriginalIfNeeded and saveTakenPhoto all skip their work while it is set, and each
     * setter clears it again in a finally block.
     */
    private volatile boolean processing = false;

    private PicturePreviewController postProcessor;
    AnimatedTipView        toaster;

    /**
     * resultPath holds the last gallery save. sharePath holds the temporary copy made for
     * community publishing. pendingPath is non-null only when publishing also cached the original
     * to the temp source path.
     */
    String resultPath = null;
    String sharePath = null;
    String pendingPath = null;
    /**
     * Passed to PictureSaver on every save call through savePhotoFileFull.
     */
    private int outputSize[] = new int[2];

    /**
     * Cleared and refilled by the MapFiller after each successful save in savePhotoFileFull.
     * getExtraParams exposes this same map to callers.
     */
    private final HashMap<String, String> extraParams = new HashMap<String, String>();
    private boolean fromAlbum;
    /**
     * Holds the caller-supplied output URI when the intent is flipped. In the non-crop branch of
     * finishWithResult, it is replaced by the URI returned from ImageSaver.insertImage when none
     * was supplied.
     */
    private Uri outputUri;
    /**
     * A non-null value sends finishWithResult down the crop branch; the value "circle"
     * additionally requests a circular crop.
     */
    private String cropShape;

    /**
     * loadIntentData runs before initViews, so outputUri and cropShape are already set when the
     * buttons are wired. uiHandler is read once here and reused by every later flow.
     */
    public PictureSaveController(final Activity activity, final UiWrapper uiWrapper, final PostProcessIntentExtra intentExtra, final int mode,
            final boolean fromAlbum, final boolean lightTheme) {
        super(activity, uiWrapper);
        this.intentExtra = intentExtra;
        this.mode = mode;
        uiHandler = getUiHandler();
        this.fromAlbum = fromAlbum;
        this.lightTheme = lightTheme;
        loadIntentData();
        initViews();
    }

    /**
     * Most views are looked up with a null check because the layout may omit them. The background
     * view and the save button are used without a check. The discard button only gets a background
     * here and has no click listener from this class.
     */
    private void initViews() {
        final View bkView = findViewById(R.id.white_bg_defender);

        if (lightTheme) {
            bkView.setVisibility(View.VISIBLE);
        }

        // 分享按钮
        final View share_button = findViewById(R.id.btn_share);
        if (share_button != null) {
            share_button.setBackgroundResource(lightTheme ?
                    R.drawable.meitu_camera__picture_share_light :
                    R.drawable.meitu_camera__picture_share_dark);
            share_button.setOnClickListener(this);
        }

        final TextView share_text = (TextView)findViewById(R.id.tv_share);
        if (share_text != null) {
            share_text.setTextColor(lightTheme ? Color.WHITE : mutedColor);
        }

        // 保存按钮
        findViewById(R.id.btn_save).setOnClickListener(this);
        final TextView save_text = (TextView)findViewById(R.id.tv_save);
        if (save_text != null) {
            save_text.setTextColor(lightTheme ? Color.WHITE : highlightColor);
        }

        // The save area is wrapped in its own UiWrapper so that SaveTextController can switch its
        // label; refreshSaveButtons drives that switch.
        final UiWrapper ui = new UiWrapper("ActivityPicturePostProcess").wrapUi(findViewById(R.id.rl_save), true);
        saveHelper = new SaveTextController(getActivity(), ui);

        // 分享到社区按钮
        final View publish = findViewById(R.id.btn_publish);
        if (publish != null) {
            publish.setBackgroundResource(lightTheme ?
                    R.drawable.meitu_camera__picture_publish_light :
                    R.drawable.meitu_camera__picture_publish_dark);
            publish.setOnClickListener(this);
        }

        final TextView publish_text = (TextView)findViewById(R.id.tv_publish);
        if (publish_text != null) {
            publish_text.setTextColor(lightTheme ? Color.WHITE : highlightColor);
        }

        // 返回按钮
        final View cancel = findViewById(R.id.btn_discard);
        if (cancel != null) {
            cancel.setBackgroundResource(lightTheme ?
                    R.drawable.meitu_camera__picture_cancel_light :
                    R.drawable.meitu_camera__picture_cancel_dark);
        }

        final TextView return_text = (TextView)findViewById(R.id.tv_return);
        if (return_text != null) {
            return_text.setTextColor(lightTheme ? Color.WHITE : mutedColor);
        }
    }

    /**
     * Unregisters the prize dialog's events when the controller is destroyed, but only if
     * requestPrize ever created a dialog.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (prizeDialog != null) {
            prizeDialog.unregisterEvents();
        }
    }

    /**
     * Output URI and crop shape matter only when the photo is returned to a caller, so they are
     * read only in the flipped case.
     */
    private void loadIntentData() {

        if (intentExtra.flipped == true) {
            outputUri = CameraStateHolder.getInstance().outputUriState.value;
            cropShape = CameraStateHolder.getInstance().cropShapeState.value;
        }
    }

    /**
     * Shows the saved state when isReadyToSave is false. That is the case when the photo was
     * already saved and the filter has not changed since.
     */
    public void refreshSaveButtons() {
        saveHelper.setSaved(!isReadyToSave(false));
        saveHelper.refreshSaveText();
    }

    public void setPostProcessor(final PicturePreviewController postProcessor) {
        this.postProcessor = postProcessor;
    }

    public void setToaster(final AnimatedTipView toaster) {
        this.toaster = toaster;
    }

    /** 等待预处理完成后缓存原图 */
    private void cacheOriginalImage(final String path, boolean keepOriginal) {
        // The wait happens inside the synchronized block, as Object.wait requires. If
        // processEnabled is already true, the method goes straight on. Otherwise it proceeds once
        // another thread notifies PROCESS_LOCK.
        synchronized (PicturePreProcessController.PROCESS_LOCK) {
            if (!CameraStateHolder.getInstance().processEnabled.value.booleanValue()) {

                try {
                    PicturePreProcessController.PROCESS_LOCK.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

        try {
            // Marking processing makes a concurrent savePhotoFileFull skip and return null instead
            // of reading the cache mid-write.
            processing = true;
            // 选中原图缓存并写入磁盘
            ProcedureCache.getOriginalInstance().selectCurrent("tag_image_original").saveToDisk(path, keepOriginal);
            // Set only after a successful write. An exception leaves it false, so
            // cacheOriginalIfNeeded may retry on the next click.
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            processing = false;
        }
    }

    /** 缓存原图 */
    private void cacheOriginalIfNeeded(final String path) {
        // Caches only for a live camera shot that is not being returned to a caller, when the
        // preference is on, nothing is in progress, and no non-wild sticker is active. For
        // example, a camera photo with a wild sticker and the preference on caches once; the
        // second click finds saved true and skips.
        boolean caching =
                !intentExtra.flipped
                        && !saved // 最多缓存一份原图
                        && CameraPrefs.saveOriginalPref.getBooleanValue() // 根据条件开关
                        && !fromAlbum && !processing
                        && (CameraStateHolder.getInstance().sticker.value == null
                            || CameraStateHolder.getInstance().sticker.value.isWildMaterial) // 不带新贴纸
                        && !intentExtra.fromAlbum;
        if (caching) {
            cacheOriginalImage(path, true);
        }
    }

    /**
     * Example: photoSavedState true and hasFilterChanged false gives false, so the click handlers
     * show the toast or message without saving again. A changed filter gives true even after a
     * save.
     */
    private boolean isReadyToSave(boolean clicked) {
        final boolean goneSaved = CameraStateHolder.getInstance().photoSavedState.value.booleanValue();
        boolean s;

        final boolean fv = postProcessor != null && postProcessor.hasFilterChanged();

        s = !goneSaved || fv;
        return s;
    }

    /**
     * 从下端点击分享
     */
    @SuppressWarnings("deprecation")
    private void shareWithAd() {

        // If no usable activity is available, nothing happens and no message is sent.
        final Activity activity = getSecureContextForUI();
        if (activity == null) {
            return;
        }

        if (isReadyToSave(true)) {

            // The filter state is stored before saving so that hasFilterChanged compares against
            // the filter being saved now.
            if (postProcessor != null) {
                postProcessor.saveFilterState();
            }

            // A flipped intent returns the picture to the calling app instead of saving to the
            // gallery.
            if (intentExtra.flipped == true) {

                new TaskDialog(activity, false) {
                    @Override
                    public void doWork() {
                        finishWithResult();
                        dismissDialog();
                    }

                }.execute();
            } else {
                new TaskDialog(activity, false) {
                    @Override
                    public void doWork() {
                        // 保存图片
                        resultPath = savePhotoFile(CameraPicSettings.getSaveDirectory() + BitmapFileUtils.generateJpgFileName(), true,
                                !intentExtra.fromAlbum, (params, path) -> fillStatParams(params, path));
                        // The dialog is dismissed before the prize check, so the prize request
                        // never holds the dialog open.
                        dismissDialog();
                        // With autoDismiss false and no message, requestPrize never shows the
                        // dialog; a positive claw time is only posted to EventBus.
                        if (hasNonOriginalFilter()) {
                            if (shouldShowPrizeClaw()) {
                                requestPrize(false, null);
                            }
                        }
                        // Message 119 is posted whether or not the save produced a path.
                        uiHandler.obtainMessage(119, Boolean.TRUE)
                                .sendToTarget();
                    }

                }.execute();
            }
        } else {
            // For an already-saved photo with an unchanged filter, the same message 119 is sent
            // without writing again.
            uiHandler.obtainMessage(119, Boolean.TRUE).sendToTarget();
        }
    }

    /**
     * Runs on the caller's thread. The empty filler still causes savePhotoFileFull to clear
     * extraParams on success, so no stat parameters remain afterwards.
     */
    public String savePhotoToDefaultPath() {
        resultPath = savePhotoFile(CameraPicSettings.getSaveDirectory() + BitmapFileUtils.generateJpgFileName(), true,
                !intentExtra.fromAlbum, (params, path) -> { });
        return resultPath;
    }

    public String getResultPath() {
        return resultPath;
    }
    public String getSharePath() {
        return sharePath;
    }
    /**
     * 分享到社区
     */
    public void publishToCommunity() {
        final Activity activity = getSecureContextForUI();
        if (activity == null) {
            return;
        }

        // Both a missing account and a null current user open the same login flow, after which the
        // method does nothing more.
        if (!AccountHelper.isCurrentUserCreated()) {
            // 未登录
            AccountHelper.startLoginWithType(activity, -1, "default_tag", 5);
        } else if (AccountHelper.getCurrentUser() == null) {
            // 未登录
            AccountHelper.startLoginWithType(activity, -1, "default_tag", 5);
        } else {
            // When the invite-code dialog is shown, publishing stops here.
            if (CommunityBridge.checkInviteCodeDialog(((FragmentActivity)activity).getSupportFragmentManager())) {
                return;
            }

            CommunityTipsPopup.markSharedToCommunity();

            if (postProcessor != null) {
                postProcessor.saveFilterState();
            }

            // The dialog is not dismissed automatically. It is passed as the object of message 117
            // so that the handler decides when it closes.
            new TaskDialog(activity, false) {
                @Override
                public void doWork() {
                    // With the preference on, a watermark-eligible gallery copy is also written
                    // and marked saved; lens false keeps the user name out of it.
                    if (CameraPrefs.saveDeployedPref.getBooleanValue()) {
                        resultPath = savePhotoFileFull(CameraPicSettings.getSaveDirectory() + BitmapFileUtils.generateJpgFileName(), true,
                                !intentExtra.fromAlbum, false, (params, path) -> { });
                    }
                    // markSaved is false, so writing the share copy does not set photoSavedState.
                    sharePath = savePhotoFile(CacheDirs.getTempPicPath(), false, !intentExtra.fromAlbum,
                            (params, path) -> fillStatParams(params, path));

                    // Cleared unless this call cached the original to the temp source path.
                    final boolean cachedBefore = saved;
                    pendingPath = CacheDirs.getTempSrcPicPath();
                    cacheOriginalIfNeeded(pendingPath);
                    if (cachedBefore || !saved) {
                        pendingPath = null;
                    }
                    BaseActivity.isRepeatWithin(500L);
                    // The TaskDialog itself is sent as the message object.
                    uiHandler.obtainMessage(117, this).sendToTarget();
                }
            } .disableAutoDismiss().execute();
        }
    }

    /**
     * 返回该照片给调用程序，并终止程序。为了与外部程序交互方便，采用JPG不带水印格式
     */
    @SuppressWarnings("deprecation")
    private void finishWithResult() {
        final Activity activity = getSecureContextForUI();
        if (activity == null) return;

        // Without a crop shape, the image goes back as the activity result.
        if (cropShape == null) {
            String mUri;
            final String picName = BitmapFileUtils.generateShareFileName();
            final boolean fromAlbum = intentExtra.fromAlbum;
            Intent intent = new Intent();

            // With a caller-supplied URI the image is written to a temp file and then copied into
            // it. A failed copy is logged and the result is set as cancelled.
            boolean copied = true;
            if (outputUri != null) {
                mUri = BitmapFileUtils.getTempImagePath();
                // markSaved is false and there is no filler, so the return copy neither sets
                // photoSavedState nor records stat parameters.
                savePhotoFile(mUri, false, !fromAlbum, null); // 不作为已保存过的照片
                try {
                    copied = ImageSaver.saveBitmapToUri(mUri, outputUri);
                } catch (Exception e) {
                    e.printStackTrace();
                    copied = false;
                }
                // Only the MIME type is set; the image has already reached the caller through
                // outputUri.
                intent.setType("image/jpeg");
            } else {
                // This branch calls no savePhotoFile. It registers picName at mUri through
                // ImageSaver.insertImage and hands out the inserted URI as data, plus a stream URI
                // for mUri.
                mUri =  StorageUtil.hiddenRootDir + File.separator + picName;
                outputUri = ImageSaver.insertImage(picName, mUri);
                Uri path;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    path = FileProvider.getUriForFile(BaseApplication.getApplication(),
                            BaseApplication.getApplication().getPackageName()
                                    + ".fileProvider", new File(mUri));
                } else {
                    path = Uri.parse("file://" + mUri);
                }
                intent.putExtra("android.intent.extra.STREAM", path);
                intent.setDataAndType(outputUri, "image/jpeg");
            }

            // Example: with no caller URI, copied stays true, so the result is 101; a failed or
            // throwing copy gives RESULT_CANCELED with the same intent.
            activity.setResult(copied ? 101 : Activity.RESULT_CANCELED, intent);

            // Message 116 asks the handler to finish the activity after processing.
            Bundle extra = new Bundle();
            extra.putBoolean("msg_extra_finish_activity_after_process", true);
            Message msg = new Message();
            msg.setData(extra);
            msg.what = 116;
            msg.obj = Boolean.TRUE;
            uiHandler.sendMessage(msg);
        } else {
            //剪切
            Intent intent = new Intent("com.android.camera.action.CROP");
            Uri path;
            try {
                // The crop source is the private file "crop-temp". An old copy is deleted first; a
                // failed delete is only logged before the new save.
                File file = activity.getFileStreamPath("crop-temp");
                if (file != null) {
                    if (file.exists()) {
                        if(!file.delete()) {
                            Debug.w("PictureSaveController","file delete unsuccessfully");
                        }
                    }
                    savePhotoFile(file.getAbsolutePath(), false,
                            !intentExtra.fromAlbum, null); // 不作为已保存过的照片
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        path = FileProvider.getUriForFile(BaseApplication.getApplication(),
                                BaseApplication.getApplication().getPackageName()
                                        + ".fileProvider", file);
                    } else {
                        path = Uri.fromFile(file);
                    }
                } else {
                    // When no file is available, the crop intent is started with null data.
                    path =  null;
                }
            } catch (final Exception e) {
                // Any failure posts message 116 and returns without setting a result or starting
                // the crop.
                uiHandler.obtainMessage(116, Boolean.TRUE).sendToTarget();
                return;
            }

            Bundle extras = new Bundle();
            // cropShape is non-null in this branch, so calling equals on it cannot throw.
            if(cropShape.equals("circle")){
                extras.putString("circleCrop","true");
            }
            // With a caller URI the crop writes there; otherwise the crop is asked to return the
            // data in its result.
            if(outputUri != null){
                extras.putParcelable("output", outputUri);
            }else{
                extras.putBoolean("return-data", true);
            }
            intent.setData(path);
            intent.putExtras(extras);

            activity.startActivityForResult(intent, 17);
        }
    }

    /**
     * Gallery save for the normal save button. clearCaches becomes the finish-after-process flag
     * of message 116 and, for an already-saved photo, decides whether bitmaps are released and the
     * activity finishes.
     */
    private void savePictureAndNotify(final boolean clearCaches) {
        final Activity activity = getSecureContextForUI();
        if (activity == null) {
            return;
        }

        if (isReadyToSave(true)) {

            if (postProcessor != null) {
                postProcessor.saveFilterState();
            }

            // As in shareWithAd, a flipped intent returns the picture to the caller instead of
            // saving to the gallery.
            if (intentExtra.flipped == true) {

                new TaskDialog(activity, false) {
                    @Override
                    public void doWork() {
                        finishWithResult();
                        dismissDialog();
                    }

                }.execute();
            } else {
                new TaskDialog(activity, false) {
                    @Override
                    public void doWork() {
                        // 保存图片
                        resultPath = savePhotoFile(CameraPicSettings.getSaveDirectory() + BitmapFileUtils.generateJpgFileName(), true,
                                !intentExtra.fromAlbum, (params, path) -> fillStatParams(params, path));
                        // Message 116 carries Boolean.TRUE by default. On success its object is
                        // replaced by the dialog so that the handler can close it; on failure the
                        // dialog is dismissed here and the object stays TRUE.
                        final Message message = uiHandler.obtainMessage(116, Boolean.TRUE);
                        final Bundle b = new Bundle();
                        b.putBoolean("msg_extra_finish_activity_after_process", clearCaches);
                        message.setData(b);
                        if (!TextUtils.isEmpty(resultPath)) {
                            message.obj = this;
                            // The toast is shown through runOnUiThread rather than from the
                            // TaskDialog work directly.
                            activity.runOnUiThread(() -> {
                                if (toaster != null) {
                                    toaster.show(R.string.meitu_camera__pic_saved_to_album, 900L);
                                }
                            });
                        } else {
                            dismissDialog();
                        }
                        // The prize path passes the message to requestPrize, which sends it after
                        // its callback or leaves it to onCancelled once the dialog closes;
                        // otherwise the message goes after 1000 ms.
                        if (hasNonOriginalFilter() && shouldShowPrizeClaw()) {
                            requestPrize(true, message);
                        } else {
                            uiHandler.sendMessageDelayed(message, 1000L);
                        }
                    }

                }.execute();
            }
        } else {
            // For an already-saved photo, the same saved toast is shown again without a second
            // write.
            if (toaster != null) {
                toaster.show(R.string.meitu_camera__pic_saved_to_album, 900L);

            }
            // Releases both bitmap caches before finishing 450 ms later; this only happens when
            // clearCaches is true.
            if (clearCaches) {
                ProcedureCache.getPreviewInstance().releaseBitmaps();
                ProcedureCache.getOriginalInstance().releaseBitmaps();
                Handler handler = getUiHandler();
                if (handler != null) {
                    handler.postDelayed(activity::finish, 450L);
                }
            }
        }
    }

    /**
     * Example: filter named "原图 X" gives false; filter named "Film" with no wild filter gives
     * true; any wild filter, a null filter, or a null name containing nothing gives false, true,
     * or true respectively, except that a null filter is always false.
     */
    final boolean hasNonOriginalFilter() {
        return CameraStateHolder.getInstance().filter.value != null
                && CameraStateHolder.getInstance().wildFilter.value == null
                && !(CameraStateHolder.getInstance().filter.value.getMaterialName() != null
                &&CameraStateHolder.getInstance().filter.value.getMaterialName().contains("原图"));
    }

    /**
     * now is seconds as a float and is compared to the stored long. Example: endShowTime 1000 and
     * now 900.5 gives a negative difference, so the claw is shown only when the show flag is also
     * true.
     */
    final boolean shouldShowPrizeClaw() {
        final boolean is_show_prize = SharedPrefs.getBoolean(getActivity(), showFlagKey);
        final long endShowTime = SharedPrefs.getLong(getActivity(), endShowTimeKey);
        final float now = System.currentTimeMillis() / 1000.f;
        return is_show_prize && ((now - endShowTime) < 0);
    }

    /**
     * Created only in requestPrize and unregistered in destroy; this controller is its dismiss
     * listener.
     */
    PrizeClawDialog prizeDialog;
    /**
     * Registers a one-off callback on the shared PrizeClawManager, then triggers
     * loadOpportunity("2"). The "2" matches the ID reported with PRIZE_CLAW_ENTRY.
     */
    public void requestPrize(final boolean autoDismiss, final Message message) {
        PrizeClawManager.getInstance().setTimeCallback(new ApiResponseCallback<ClawTimeBean>() {
            @Override
            public void onObject(ClawTimeBean clawTimeBean, boolean fromCache) {
                // A null bean falls through to the superclass only, so any pending message is not
                // sent from here.
                if (clawTimeBean != null) {
                    if (clawTimeBean.getTime() > 0) {
                        Debug.d("prizeClaw", "##tip4##");
                        uiHandler.post(() -> {
                            boolean shown = SharedPrefs.getBoolean(getActivity(), "KEY_PRIZE_CLAW_CAMERA");
                            Debug.d("prizeClaw", "##tip1##");
                            // The dialog is shown at most once per preference store, and only when
                            // autoDismiss is true. The key is set right after showing it. In that
                            // case the message is not sent here; onCancelled posts its own 116.
                            if (!shown && autoDismiss) {
                                Debug.d("prizeClaw", "##tip2##");
                                prizeDialog = new PrizeClawDialog(getActivity(), PictureSaveController.this);
                                prizeDialog.show();
                                SharedPrefs.putBoolean(getActivity(), "KEY_PRIZE_CLAW_CAMERA", true);
                            } else {
                                Debug.d("prizeClaw", "##tip3##");
                                EventBus.getDefault().post(clawTimeBean);
                                if (message != null) {
                                    uiHandler.sendMessageDelayed(message, 1000L);
                                }
                            }
                            EventReporter.reportEventWithParam(CameraStatEvents.PRIZE_CLAW_ENTRY, "ID", "2");
                        });
                    } else {
                        Debug.d("prizeClaw", "##tip5##");
                        if (message != null) {
                            uiHandler.sendMessageDelayed(message, 1000L);
                        }
                    }
                }
                super.onObject(clawTimeBean, fromCache);
            }

            @Override
            public void onResponse(ResponseBean responseBean) {
                final Activity activity = getSecureContextForUI();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        if (message != null) {
                            uiHandler.sendMessageDelayed(message, 1000L);
                        }
                    });
                }
                super.onResponse(responseBean);
            }
        }) ;
        PrizeClawManager.getInstance().loadOpportunity("2");
    }

    /**
     * Despite the name, this only tries to cache the original into the camera save directory under
     * a generated original-file name. The directory is created first because cacheOriginalImage
     * writes directly to the path.
     */
    private void savePhotoToCameraFolder() {
        final String path = CameraPicSettings.getSaveDirectory();

        MemoryUtil.createDirectory(path);
        String file_path = path + BitmapFileUtils.generateOriginalFileName();

        cacheOriginalIfNeeded(file_path);
    }

    @Override
    public void onClick(final View v) {
        final int v_id = v.getId();
        if (v_id == R.id.btn_save) {
            handleSave(true);

        } else if (v_id == R.id.btn_share) {
            EventReporter.onEvent(CameraStatEvents.CAMERA_SHARE_CLICK);
            // The original is cached before the share save so that it is taken from the same state
            // the user sees.
            savePhotoToCameraFolder();
            shareWithAd();
        } else if (v_id == R.id.btn_publish) {
            // Clicks within 500 ms of the previous one are ignored.
            if (BaseActivity.isRepeatWithin(500L)) {
                return;
            }

            // 分享到社区
            EventReporter.reportEventWithParam(CameraStatEvents.CAMERA_POST_CLICK, "发布形式", "图片");
            final ActivityPicturePostProcess activity = (ActivityPicturePostProcess)getActivity();
            if (activity != null) {
                activity.openPublish();
            }
        }
    }

    /**
     * Chooses share text in priority order: the active non-wild sticker's topic, then the filter's
     * topic, then a default string. Example: a sticker with an empty topic and a filter with a
     * topic uses the filter topic.
     */
    Intent putShareText(Intent intent) {
        // 分享到其他social app的时候显示默认的文案
        String topicScheme = null;
        String customShareText = null;

        final CameraStateHolder stateHolder = CameraStateHolder.getInstance();
        final CameraSticker stickerData = stateHolder.sticker.value;

        // A wild filter, when present, takes precedence over the regular filter.
        final MaterialEntity latestUsedFilter = stateHolder.wildFilter.value != null ? stateHolder.wildFilter.value : stateHolder.filter.value;

        if (stickerData == null || stickerData.isWildMaterial) {

            if (latestUsedFilter == null) {
                // 未使用贴纸和滤镜，使用默认文案
                customShareText = ResourcesUtils.getResources().getString(R.string.meitu_camera__default_sticker_topic);
            } else {
                // 使用滤镜的话题
                topicScheme = latestUsedFilter.getTopicScheme();
                if (TextUtils.isEmpty(topicScheme)) {
                    customShareText = ResourcesUtils.getResources().getString(R.string.meitu_camera__default_filter_topic);
                }
            }
        } else {
            // 生效中贴纸需要分享到话题
            topicScheme = stickerData.getTopicScheme();
            if (TextUtils.isEmpty(topicScheme)) {
                if (latestUsedFilter == null) {
                    // 使用贴纸，不使用滤镜
                    customShareText = ResourcesUtils.getResources().getString(R.string.meitu_camera__default_sticker_topic);
                } else {
                    topicScheme = latestUsedFilter.getTopicScheme();
                    if (TextUtils.isEmpty(topicScheme)) {
                        // 使用滤镜，但确没话题
                        customShareText = ResourcesUtils.getResources().getString(R.string.meitu_camera__default_sticker_topic);
                    }
                }
            }
        }

        // A topic fills the three per-platform extras from TopicEntity. Without one, the custom
        // text fills all three. If neither exists, the intent is returned unchanged.
        if (!TextUtils.isEmpty(topicScheme)) {
            final TopicEntity topicEntity = new TopicEntity().processTopicScheme(topicScheme);
            intent.putExtra("extra_material_share_text_for_qzone", topicEntity.getTopicQzone());
            intent.putExtra("extra_material_share_text_for_weibo", topicEntity.getTopicSina());
            intent.putExtra("extra_material_share_text_for_meipai", topicEntity.getTopicMeipai());
        } else if (!TextUtils.isEmpty(customShareText)) {
            intent.putExtra("extra_material_share_text_for_qzone", customShareText);
            intent.putExtra("extra_material_share_text_for_weibo", customShareText);
            intent.putExtra("extra_material_share_text_for_meipai", customShareText);
        }
        return intent;
    }

    /** 保存成功后填充参数 */
    interface MapFiller {
        void fill(HashMap<String, String> params, String imagePath);
    }

    /** 若processing为true, 则不保存，返回null; 保存错误，返回null */
    final String savePhotoFileFull(final String path, final boolean markSaved, final boolean filtered,final boolean lens,
            final MapFiller filler) {
        if (!processing && postProcessor != null) {
            postProcessor.requestResultBitmap();

            String inUseUserName = null;
            // The user name is looked up only for mode 2 with lens true, and stays null when no
            // user is logged in.
            if (mode == 2 && lens) {
                UserBean user = AccountHelper.getCurrentUser();
                if (user != null) {
                    inUseUserName = user.getScreen_name();
                }
            }

            boolean saved = false;
            String result = null;
            try {
                processing = true;
                // When filtered is false, the sticker picture is saved. Otherwise the current
                // filter is applied with a skin-care scale derived from the preference level. The
                // watermark is added only for non-cache paths on an unwatermarked intent with the
                // preference on. Cache paths are never marked saved.
                if (!filtered) {
                    saved = PictureSaver.saveStickerPicture(inUseUserName,
                            !CacheDirs.isCacheFile(path) && !intentExtra.hasWatermark && CameraPrefs.presentWatermarkPref.getBooleanValue().booleanValue(), path, null,
                            null, markSaved && !CacheDirs.isCacheFile(path), -1, outputSize, null, null);
                } else {
                    saved = PictureSaver.saveFilteredPicture(inUseUserName,
                            !CacheDirs.isCacheFile(path) && !intentExtra.hasWatermark && CameraPrefs.presentWatermarkPref.getBooleanValue()
                                    .booleanValue(), path, postProcessor.getCurrentFilter(),
                            null, null,
                            CameraPicSettings.levelToScale(CameraPrefs.skinCareLevelPref.getIntValue()), markSaved && !CacheDirs.isCacheFile(path), -1, outputSize, null, null);
                }

                // The path is returned, and the filler runs, only when the saver reports success.
                if (saved) {
                    result = path;
                    if (filler != null) {
                        extraParams.clear();
                        filler.fill(extraParams, path);
                    }
                }
                // The photo is marked as saved when markSaved is set and the saver succeeded.
                // isReadyToSave then stays false until the filter changes.
                if (saved && markSaved) {
                    CameraStateHolder.getInstance().photoSavedState.value = Boolean.TRUE;
                }
            } catch (Exception e) {
                // An exception yields null; processing is still cleared in finally so later saves
                // are not blocked.
                e.printStackTrace();
            } finally {
                processing = false;
            }
            return result;
        }
        return null;
    }

    /**
     * Always passes lens false, so these saves never carry the user name.
     */
    final String savePhotoFile(final String path, final boolean markSaved, final boolean filtered, final MapFiller filler) {
        return savePhotoFileFull(path, markSaved, filtered, false, filler);
    }

    /**
     * Fills the photo-confirm stat map from the camera state and preferences. The event itself is
     * dispatched only for paths outside the cache directories. It is used as the MapFiller for
     * gallery saves and share copies.
     */
    final HashMap<String, String> fillStatParams(final HashMap<String, String> params, final String path) {
        params.put("图片来源", fromAlbum ? "相册导入" : "拍照");
        // 拍摄质量评价
        if (CameraStateHolder.getInstance().filter.value != null
                || CameraStateHolder.getInstance().wildFilter.value != null) {
            // mute selects the wild filter and reports no filter; this applies when a wild filter
            // is set and the photo came from the album or the sticker id equals 200199999L.
            boolean mute = CameraStateHolder.getInstance().wildFilter.value != null &&
                    (intentExtra.fromAlbum || CameraStateHolder.getInstance().sticker.value.getMaterialId() == 200199999L);
            CameraFilter filter = mute ? CameraStateHolder.getInstance().wildFilter.value : CameraStateHolder.getInstance().filter.value;

            String categoryIndex;
            try {
                // Drops the first four digits of the sub-category id. Example: 10120003 gives
                // "0003"; an id shorter than four digits throws, so "无" is used instead.
                categoryIndex = String.valueOf(filter.getSubCategoryId()).substring(4);
            } catch (Exception e) {
                e.printStackTrace();
                categoryIndex = "无";
            }
            if (mute) {
                params.put("滤镜", "无");
            } else {
                // A filter index of 0 is reported as "原图" plus the category index, and any other
                // index is reported as the material id.
                params.put("滤镜", filter.getFilterIndex() == 0 ? "原图" + categoryIndex : String.valueOf(filter.getMaterialId()));
            }

        }

        // A sticker counts only when it is present, not wild, and the photo was not imported from
        // the album.
        boolean applySticker = !(CameraStateHolder.getInstance().sticker.value == null || CameraStateHolder.getInstance()
                .sticker.value.isWildMaterial)
                && !fromAlbum;
        boolean applyRelief = applySticker && CameraStateHolder.getInstance().sticker.value.isFaceLiftParamAdjustable();
        boolean disabled = CameraPrefs.isFeatureDisabled();

        // Album imports get no sticker entry at all; camera shots record the sticker id, or "无"
        // when no sticker applies or the id is 200190000L.
        if (!fromAlbum) {
            if (applySticker) {
                long materialId = CameraStateHolder.getInstance().sticker.value.getMaterialId();
                if (materialId == 200190000L) {
                    params.put("动态贴纸", "无");
                } else {
                    params.put("动态贴纸", String.valueOf(materialId));
                }
            } else {
                params.put("动态贴纸", "无");
            }
        }
        params.put("摄像头方向", CameraPrefs.cameraFacingPref.getIntValue() == Camera.CameraInfo.CAMERA_FACING_FRONT ? "前置" : "后置");
        params.put("美颜级别", CameraPrefs.skinCareLevelPref.getDisplayName());
        params.put("延时", CameraPrefs.delayPhotographPref.getDisplayName());

        // Face-lift values are recorded only when the feature is disabled, or when an adjustable
        // sticker applies; album imports report the fixed "20".
        if (!applySticker) {
            if (disabled) {
                params.put("美型参数值", fromAlbum ? "20" : String.valueOf(CameraPrefs.faceLiftIntensityPref.getIntValue()));
            }
        } else {
            if (applyRelief) {
                params.put("脸型滑竿值", String.valueOf(CameraPrefs.faceLiftIntensityPref.getIntValue()));
                if (disabled) {
                    params.put("美型参数值", fromAlbum ? "20" : String.valueOf(CameraPrefs.faceLiftIntensityPref.getIntValue()));
                }
            }
        }
        params.put("功能使用模式", getUsageMode());
        params.put("尺寸", CameraPrefs.photoRatioPref.getRatioLabel());
        // Orientations of 90 and 270 are labelled landscape, and everything else portrait.
        params.put("屏幕方向", CameraStateHolder.getInstance().orientation.value.intValue() == 90
                || CameraStateHolder.getInstance().orientation.value.intValue() == 270 ? "横屏" : "竖屏");

        if (!CacheDirs.isCacheFile(path)) {
            EventReporter.dispatchEvent(CameraStatEvents.CAMERA_PHOTO_CONFIRM, params);
            ModuleBridge.appsFlyerStatistics(BaseApplication.getApplication(), "camera_photosave");
        }

        return params;
    }

    /**
     * Classifies which of beauty, filter and sticker are active. Example: beauty on, filter index
     * 3 and no sticker gives "仅美颜"? No — beauty and filter without sticker fails the first four
     * checks and returns "滤镜加美颜".
     */
    private String getUsageMode() {
        boolean beautyEnabled = !"无".equals(CameraPrefs.skinCareLevelPref.getDisplayName());

        boolean applyMaterial = CameraStateHolder.getInstance().wildFilter.value != null && !fromAlbum;

        CameraFilter filter = applyMaterial ? CameraStateHolder.getInstance().wildFilter.value : CameraStateHolder.getInstance().filter.value;

        // A filter counts only when its index is non-zero and no wild filter overrides it for a
        // camera shot.
        boolean filterEnabled = filter != null && filter.getFilterIndex() != 0 && !applyMaterial;

        CameraSticker sticker = CameraStateHolder.getInstance().sticker.value;
        boolean stickerEnabled = sticker != null && !sticker.isWildMaterial && sticker.getMaterialId() != 200190000L && !fromAlbum;
        if (beautyEnabled && filterEnabled && stickerEnabled) {
            return "贴纸美颜滤镜";
        } else if (beautyEnabled && !filterEnabled && !stickerEnabled) {
            return "仅美颜";
        } else if (!beautyEnabled && filterEnabled && !stickerEnabled) {
            return "仅滤镜";
        } else if (!beautyEnabled && !filterEnabled && stickerEnabled) {
            return "仅贴纸";
        } else {
            if (beautyEnabled && filterEnabled) {
                return "滤镜加美颜";
            } else if (beautyEnabled) {
                return "贴纸加美颜";
            } else if (filterEnabled) {
                return "贴纸加滤镜";
            } else {
                return "原图";
            }
        }
    }

    /** 若有异步保存任务，返回true */
    public boolean isProcessing() {
        return processing;
    }

    /**
     * Non-null only after publishToCommunity has freshly cached the original to the temp source
     * path.
     */
    public String getPendingPath() {
        return pendingPath;
    }

    public HashMap<String, String> getExtraParams() {
        return extraParams;
    }

    /**
     * Three branches: sequence 2 runs the cloud-filter checks, albumTakePhoto writes cache copies
     * and sends message 118, and any other case caches the original and saves to the gallery.
     */
    private void handleSave(boolean clearCaches) {
        if (intentExtra.sequence == 2) {
            // 云滤镜分支
            EventReporter.reportEventWithParam(AnalyticsEvents.albumPicEnterEvent, "云特效","拍照进入");
            BaseActivity activity = (BaseActivity)getSecureContextForUI();
            if (activity == null) return;

            // Without a network, the failure is reported and a toast shown; nothing else happens.
            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                CloudFilterAnalytics.reportPicEnterFail("网络失败");
                ToastUtils.show(ResourcesUtils.getString(R.string.feedback_error_network));
            } else {
                NativeBitmap bitmap = ProcedureCache.getOriginalInstance().getBitmap("tag_image_original");

                // An unavailable original bitmap ends the flow silently, with no toast or report.
                if (!BitmapHelper.isAvailable(bitmap))
                    return;

                if (!ImageSizeChecker.isRatioAcceptable(bitmap.getWidth(), bitmap.getHeight())) {
                    CloudFilterAnalytics.reportPicEnterFail("图片尺寸");
                    ToastUtils.showRes(R.string.cloud_filter_error_pic_size);
                } else {
                    FaceData faceData = CameraStateHolder.getInstance().faceData.value;

                    // Exactly one face, or several when multiFaceEnabled is set, proceeds directly
                    // to applyCloudFilter. Zero faces or missing face data is reported as "无人脸".
                    if (faceData != null && faceData.getFaceCount() >= 1) {
                        if (faceData.getFaceCount() > 1 && !FilterState.CurrentFilter.multiFaceEnabled) {
                            CloudFilterAnalytics.reportPicEnterFail("多人脸");
                            // Without a fallback filter name, the user is only told that one face
                            // is required.
                            if (TextUtils.isEmpty(FilterState.ReportInfo.filterName)) {
                                ToastUtils.showRes(R.string.only_one_face);
                                return;
                            }

                            // The dialog is built once and reused, so its text keeps the filter
                            // name from the first build. Confirming switches the current filter id
                            // to the reported one before applying.
                            if (faceDialog == null) {
                                String content = String.format(ResourcesUtils.getString(R.string.cloud_filter_multi_face_content), FilterState.ReportInfo.filterName);
                                String buttonText = String.format(ResourcesUtils.getString(R.string.cloud_filter_multi_face_button), FilterState.ReportInfo.filterName);
                                faceDialog = new CloudFilterDialog(activity, content, buttonText, view -> {
                                    faceDialog.dismiss();
                                    CloudFilterAnalytics.reportFaceToOther(FilterState.CurrentFilter.filterId, FilterState.ReportInfo.filterId);
                                    FilterState.CurrentFilter.filterId = FilterState.ReportInfo.filterId;
                                    CloudFilterBridge.onMultiFaceConfirmed();
                                    applyCloudFilter(faceData);
                                });
                                faceDialog.setCallback(() -> CloudFilterAnalytics.reportFaceToOtherCancel(FilterState.CurrentFilter.filterId, FilterState.ReportInfo.filterId));
                            }

                            faceDialog.show();

                        } else {
                            applyCloudFilter(faceData);
                        }
                    } else {
                        CloudFilterAnalytics.reportPicEnterFail("无人脸");
                        ToastUtils.show(ResourcesUtils.getResources().getString(R.string.no_face));
                        return;
                    }
                }
            }
        } else if (intentExtra.albumTakePhoto) {
            saveTakenPhoto();
            saveAlbumPhoto();
        } else {
            savePhotoToCameraFolder();
            savePictureAndNotify(clearCaches);
        }
    }

    /**
     * Created lazily by handleSave for the multi-face case and reused on later clicks.
     */
    CloudFilterDialog faceDialog;

    /**
     * Prepares the edited image, writes the original to the cloud-filter cache at quality 100,
     * resets the session listener, sets the face limit and checks face sizes on a copy of the face
     * data. If either cached bitmap is unavailable, it returns early and sends no message 118.
     */
    private void applyCloudFilter(FaceData faceData) {
        BaseActivity mainActivity = (BaseActivity)getSecureContextForUI();
        if (mainActivity == null) return;

        new TaskDialog(mainActivity, false)
        {
            @Override
            public void doWork() {
                PictureSaver.prepareEditedImage(postProcessor.getCurrentFilter(), null, null,
                        CameraPicSettings.levelToScale(CameraPrefs.skinCareLevelPref.getIntValue()));

                File dir = new File(CloudFilterPaths.cacheDir);
                if (!dir.exists()) {
                    boolean created = dir.mkdirs();
                    if (!created) {
                        Debug.d("PictureSaveController", "create folder failed!");
                    }
                }

                final NativeBitmap bitmap = ProcedureCache.getOriginalInstance().getBitmap("tag_image_original__processed");

                if (!BitmapHelper.isAvailable(bitmap)) return;

                NativeBitmap originalBitmap = ProcedureCache.getOriginalInstance().getBitmap("tag_image_original");

                if (!BitmapHelper.isAvailable(originalBitmap)) return;

                MteImageLoader.saveImageToDisk(originalBitmap, CloudFilterPaths.originBitmapPath, 100);
                // Working on a copy keeps checkFaceSize from altering the face data held in
                // CameraStateHolder.
                FaceData faceDataCopy = faceData.copy();
                FilterState.SessionData.listener = null;
                // The front camera allows one face and the rear camera two.
                FilterState.SessionData.maxFaces = CameraPrefs.cameraFacingPref.getIntValue() == Camera.CameraInfo.CAMERA_FACING_FRONT ? 1 : 2;
                FaceImageProcessor.checkFaceSize(faceDataCopy, bitmap);
                dismissDialog();
                uiHandler.obtainMessage(118, Boolean.TRUE).sendToTarget();
            }
        }.execute();
    }

    /**
     * Runs only for mirrored intents and only when no save is in progress. It caches the original
     * to a fixed external-cache file without keeping it, and this bypasses the checks in
     * cacheOriginalIfNeeded.
     */
    private void saveTakenPhoto() {
        if (!intentExtra.mirrored || processing)
            return;
        final BaseActivity activity = (BaseActivity)getSecureContextForUI();
        if (activity != null) {
            File cache_dir = activity.getExternalCacheDir();
            // 外部存储不可用的情况
            if (cache_dir == null) {
                CharSequence msg = ResourcesUtils.getResources().getString(R.string.storage_no_enough);
                activity.showToast(msg);
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
            }
            String temp_path = cache_dir + "/mtxx_take_photo_origin_temp.jpg";
            cacheOriginalImage(temp_path, false);
        }
    }

    /** 将照片保存到外部缓存目录 */
    private void saveAlbumPhoto() {
        BaseActivity activity = (BaseActivity)getSecureContextForUI();
        if (activity != null) {
            final File cache_dir = activity.getExternalCacheDir();

            // 外部存储不可用的情况
            if (cache_dir == null) {
                CharSequence msg = ResourcesUtils.getResources().getString(R.string.storage_no_enough);
                activity.showToast(msg);
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
            }

            new TaskDialog(activity, false) {
                @Override
                public void doWork() {
                    savePhotoFile(cache_dir + "/mtxx_album_take_photo_temp.jpg", false, !intentExtra.fromAlbum, null);
                    dismissDialog();
                    uiHandler.obtainMessage(118, Boolean.TRUE).sendToTarget();
                }
            }.execute();
        }
    }

    /**
     * The prize dialog path holds back the save message, so closing the dialog posts message 116
     * with the finish flag set to true instead.
     */
    @Override
    public void onCancelled() {
        final Message message = uiHandler.obtainMessage(116, Boolean.TRUE);
        final Bundle b = new Bundle();
        b.putBoolean("msg_extra_finish_activity_after_process", true);
        message.setData(b);
        uiHandler.sendMessage(message);
    }
}
