/*
 * Hosts a photo picker that swaps three fragments in one container (a bucket list, a thumbnail
 * grid and a full-size gallery), plus a selection strip for multi-pick, and records which one is
 * visible in currentFragmentFlag. onCreate reads the mode flags from the saved bundle or the
 * launching intent, then builds or finds the fragments only after storage write permission is
 * granted. A picked or captured image becomes a RESULT_OK intent, which is also handed to an
 * optional AlbumResultCallback. When fromTo is 7 it instead goes through a background ratio and
 * face check whose outcome returns through ActivityHandler message 2 before the cloud filter
 * screen opens.
 */
package com.renvozo.album2.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renvozo.album2.provider.BucketInfo;
import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.album2.analytics.AnalyticsEvents;
import com.renvozo.album2.util.AlbumResultCallback;
import com.renvozo.album2.util.BucketUtils;
import com.renvozo.album2.util.ImageSpecUtils;
import com.renvozo.analytics.EventReporter;
import com.renvozo.app.R;
import com.renvozo.business.ads.core.util.AdsUtils;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.FaceDetector;
import com.renvozo.image_process.PhotoMetaReader;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.context.EmptyPermissionCallback;
import com.renvozo.library.uxkit.context.PermissionCompatActivity;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog.AlertDialogBuilder;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.uxkit.util.handler.WeakActivityHandler;
import com.renvozo.library.uxkit.widget.LoadingDialog;
import com.renvozo.meitupic.bridge.CloudFilterBridge;
import com.renvozo.meitupic.bridge.CommunityBridge;
import com.renvozo.meitupic.cloudfilter.CloudFilterAnalytics;
import com.renvozo.meitupic.cloudfilter.CloudFilterDialog;
import com.renvozo.meitupic.cloudfilter.CloudFilterPaths;
import com.renvozo.meitupic.cloudfilter.FaceImageProcessor;
import com.renvozo.meitupic.cloudfilter.FilterState;
import com.renvozo.meitupic.cloudfilter.ImageSizeChecker;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.util.TransitionUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives the callbacks of the thumbnail, bucket, gallery and selector fragments and turns them
 * into fragment visibility changes, results or analytics events.
 */
public class AlbumActivity extends PermissionCompatActivity implements BaseImageFragment.ImageCallback, AlbumBucketFragment.BucketListListener, GalleryFragment.GalleryListener, ImageFragment.OnImageSelectListener, SelectedImagesFragment.SelectorListener {
    /**
     * Static, so the 500 ms double-tap window in isFastClick is shared by every instance of this
     * activity.
     */
    private static long lastClickTime;
    /**
     * 0 means the bucket list is shown, 1 the thumbnail grid and 2 the gallery. onBackPressed
     * switches on it, and it is saved and restored across recreation.
     */
    private int currentFragmentFlag = 1;
    /**
     * Caller mode read from the "FromTo" extra, defaulting to 1. Value 7 routes picks into
     * processImage, 3 and 5 make isPuzzleMode true, and the value also picks the analytics label.
     */
    private int fromTo = 1;
    private boolean fromCameraForCommunity = false;
    private ImageFragment thumbFragment;
    private AlbumBucketFragment bucketFragment;
    private GalleryFragment galleryFragment;
    /**
     * Reused for every dispatch: recordStatCategory clears it and puts at most one entry before
     * each event is sent.
     */
    private final HashMap<String, String> statParams = new HashMap<String, String>();
    private CloudFilterTipsFragment bottomTipsFragment;
    /**
     * When true, a single pick in onAddToPuzzle is refused if ImageSpecUtils reports an
     * unsupported ratio.
     */
    private boolean pictureLimit = false;
    /**
     * Chooses between result code 48 and RESULT_CANCELED when leaving from the bucket list, and
     * gates the puzzle analytics in onConfirm.
     */
    private boolean backEnable = true;
    /**
     * Returned as-is from shouldLoadImages.
     */
    private boolean needShowGif = true;
    /**
     * Replaced by a new dialog on each processImage call; the handler, the worker lambdas and
     * startCloudFilterProcess all dismiss or show this same field.
     */
    LoadingDialog loadingDialog;
    private SelectedImagesFragment selectorFragment;
    /**
     * Holds the multi-pick selection, which is seeded from the intent in loadPuzzleImages and
     * cleared in onDestroy.
     */
    private final SelectionManager selectionManager = new SelectionManager();
    private AlbumResultCallback resultCallback = null;
    /**
     * Kept because the permission callback runs later than onCreate and still needs the bundle to
     * decide between finding and creating fragments.
     */
    private Bundle savedState;
    CloudFilterDialog cloudFilterDialog;
    private boolean multipleSelected = false;
    private boolean replaceMode = false;
    /**
     * -1 means onConfirm accepts any count; any other value requires exactly that many selected
     * images.
     */
    private int maxPhotoCount = -1;
    /**
     * Read from EXTRA_REQUEST_CODE with default -1; the result callback is only created when this
     * is 0 or more, and it is echoed to every callback call.
     */
    private int requestCode;
    /**
     * Bucket-switch lock: onBucketSelected clears it and message 1, sent 450 ms later, sets it
     * again.
     */
    private boolean canSwitchPage = true;
    /**
     * Receives message 1 to unlock bucket switching and message 2 to carry the face-size result
     * from processFaceImage.
     */
    private final Handler handler = new ActivityHandler(this);

    /**
     * Runs queued messages against the activity passed in by the base class. Message 1 clears the
     * bucket-switch lock set in onBucketSelected. Message 2 carries the result of
     * FaceImageProcessor.checkFaceSize in arg1.
     */
    static class ActivityHandler extends WeakActivityHandler<AlbumActivity> {
        public ActivityHandler(final AlbumActivity albumActivity) {
            super(albumActivity);
        }

        @Override
        protected void onActivityMessage(final AlbumActivity activity, final Message msg) {
            switch (msg.what) {
                // Re-enables onBucketSelected once the 450 ms delay posted there has elapsed.
                case 1:
                    activity.canSwitchPage = true;
                    break;
                case 2:
                    // The loading dialog is closed before any branch, so neither the prompt nor
                    // the next screen opens over it.
                    if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.dismiss();
                    }
                    // Result 1 asks the user first: the positive button continues into
                    // startCloudFilterProcess, while the negative button and a cancel only report
                    // the cancel.
                    if (msg.arg1 == 1) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                        builder.setMessage(activity.getString(R.string.check_pic_size));
                        builder.setNegativeButton(R.string.check_cancel, (dialog, which) -> CloudFilterAnalytics.reportSizeCancel());
                        builder.setPositiveButton(R.string.check_ok, (dialog, which) -> activity.startCloudFilterProcess());
                        builder.setOnCancelListener(dialog -> CloudFilterAnalytics.reportSizeCancel());
                        builder.create(2).show();
                        break;
                    }
                    // -1 ends the flow silently; any other value, such as 0, goes straight on to
                    // the cloud filter.
                    if (msg.arg1 != -1) {
                        activity.startCloudFilterProcess();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the single parameter for analytics: the key is a category derived from fromTo and the
     * value is the given action label. For example, fromTo 5 gives the same key as fromTo 3. An
     * unmapped value such as 4 leaves the map empty, so the event goes out with no parameters. The
     * key used for 7 differs from the label getStatCategory returns for 7.
     */
    private void recordStatCategory(String state) {
        statParams.clear();
        switch (fromTo) {
            case 0:
            case 9:
                statParams.put("相机", state);
                break;
            case 1:
                statParams.put("美化", state);
                break;
            case 2:
                statParams.put("美容", state);
                break;
            case 3:
            case 5:
                statParams.put("拼图", state);
                break;
            case 7:
                statParams.put("云特效", state);
                break;
            default:
                break;
        }
    }

    public boolean isReplaceMode() {
        return replaceMode;
    }

    public boolean isMultipleSelected() {
        return multipleSelected;
    }

    @Override
    public boolean isAlbumActivity() {
        return true;
    }

    /**
     * Returns null for any fromTo outside the listed cases; onCreate then sends the entry event
     * without a category.
     */
    private String getStatCategory() {
        String state = null;
        switch (fromTo) {
            case 0:
            case 9:
                state = "相机";
                break;
            case 1:
                state = "美化";
                break;
            case 2:
                state = "美容";
                break;
            case 3:
            case 5:
                state = "拼图";
                break;
            case 7:
                state = "黑科技";
                break;
            default:
                break;
        }
        return state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the base onCreate throws, the activity closes before any state is read or any layout
        // is set.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            finish();
            return;
        }
        savedState = savedInstanceState;
        setContentView(R.layout.album_main);

        // 添加共享View动画
        TransitionUtil.startShareElementAnimation(this, getIntent(), new TransitionUtil.TransitionCallback() {
            @Override
            public void onStart() {
                Debug.d("onTransitionstart");
            }

            @Override
            public void onEnd() {
                if (thumbFragment != null) {
                    thumbFragment.cancelLoad();
                }
                if (bucketFragment != null) {
                    bucketFragment.showLoadingDialog();
                }
            }
        });
        // Must run before anything below reads fromTo, multipleSelected or replaceMode.
        restoreState(savedInstanceState);
        // The entry event is sent only on a fresh launch, not on recreation.
        if (savedInstanceState == null) {
            String prefix = getStatCategory();
            if (!TextUtils.isEmpty(prefix)) {
                EventReporter.reportEventWithParam(AnalyticsEvents.albumEnterFunctionEvent,
                        "分类", prefix);
            } else {
                EventReporter.onEvent(AnalyticsEvents.albumEnterFunctionEvent);
            }
        }
        // The tips fragment is added hidden; toggleBottomTips reveals it later. On recreation it
        // is looked up by tag instead and may be null, in which case toggleBottomTips does
        // nothing.
        if (fromTo == 7) { // 云特效
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (savedInstanceState == null) {
                bottomTipsFragment = new CloudFilterTipsFragment();
                ft.add(R.id.album_bottom_tips, bottomTipsFragment, "BottomTipsFragment").hide(bottomTipsFragment);
                ft.commitAllowingStateLoss();
            } else {
                bottomTipsFragment = (CloudFilterTipsFragment) fm.findFragmentByTag("BottomTipsFragment");
            }
        }
        // Runs on every onCreate, including recreation, so the selection is refilled from the
        // intent's URI list each time.
        if (multipleSelected || replaceMode) { // 读取当前已选择的图片
            loadPuzzleImages();
        }
        // Fragments are created only in this grant callback, so until permission is granted the
        // fragment fields stay null and the navigation methods return early.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new EmptyPermissionCallback() {
            @Override
            public void onPermissionsGranted(final String[] permissions) {
                // Only the first permission in the granted array is checked.
                if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    loadFragments(savedState);
                }
            }
        });
        if (AppConfig.isCommunityEnabled()) {
            CommunityBridge.refreshHotData();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Selection is dropped after the base teardown, so a new instance starts from whatever the
        // intent supplies.
        selectionManager.clearSelection();
    }

    /**
     * In mode 7 the image goes to the cloud filter checks instead of being returned. Otherwise the
     * image URI is returned as the result data together with a copy of the launch extras.
     */
    private void finishWithImage(ImageInfo imageInfo) {
        if (fromTo == 7) { // 云特效
            processImage(imageInfo.getImagePath());
        } else {
            Debug.d("AlbumActivity", "setOnResult:");
            Intent intent = new Intent();
            intent.setData(imageInfo.getImageUri());
            if (getIntent() != null) {
                // Copying the launch extras lets the caller read its own parameters back from the
                // result.
                intent.putExtras(getIntent());
            }
            setResult(RESULT_OK, intent);
            if (resultCallback != null) {
                // The optional callback gets the same request code, result code and intent that
                // setResult received, before the activity finishes.
                resultCallback.onActivityResult(this, requestCode, RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * Same split as finishWithImage, but a taken photo is returned as a file path extra plus a
     * flag extra instead of as data.
     */
    private void finishWithTakenPhoto(final String filePath) {
        if (fromTo == 7) { // 云特效
            processImage(filePath);
        } else {
            Debug.d("AlbumActivity", "setOnResult: filePath: " + filePath + "; KEY_TAKE_PHOTO_IN_ALBUM: true");
            Intent intent = new Intent();
            if (getIntent() != null) {
                intent.putExtras(getIntent());
            }
            intent.putExtra("key_take_photo_in_album_result_path", filePath);
            intent.putExtra("key_take_photo_in_album", true);
            setResult(RESULT_OK, intent);
            if (resultCallback != null) {
                resultCallback.onActivityResult(this, requestCode, RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * Returns true when less than 500 ms have passed since the previous call. The timestamp is
     * updated on every call, including rejected ones. For example, taps at 0, 400 and 800 ms: the
     * 400 ms tap is rejected, and so is the 800 ms tap, because it is only 400 ms after the one
     * before.
     */
    private static synchronized boolean isFastClick() {
        boolean fastClick = System.currentTimeMillis() - lastClickTime < 500L;
        lastClickTime = System.currentTimeMillis();
        return fastClick;
    }

    /**
     * Runs the cloud filter entry checks for one image. The network check happens on the calling
     * thread. Loading, the ratio check and face detection run on a pool thread, and each failure
     * returns to the UI thread to report a reason, close the dialog and show a toast.
     */
    private void processImage(final String path) {
        if (isFastClick()) {  // 防止重复点击
            return;
        }
        // Sends statParams as they currently are; the callers that record a category for mode 7
        // skip their own dispatch, so the event is sent here.
        EventReporter.dispatchEvent(AnalyticsEvents.albumPicEnterEvent, statParams);
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            runOnUiThread(() -> {
                CloudFilterAnalytics.reportPicEnterFail("网络失败");
                ToastUtils.show(R.string.feedback_error_network);
            });
        } else {
            // A new cancelable dialog replaces any earlier one in the field for each attempt.
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.show();
            ThreadPool.getInstance().execute(() -> {
                // Photo metadata and a source type of 3 are written into static FilterState
                // session fields before the bitmap is loaded.
                FilterState.SessionData.photoMeta = PhotoMetaReader.read(path);
                FilterState.SessionData.sourceType = 3;
                // The size argument is twice the screen width, but at least 1280: a 720 px screen
                // gives 1440, and a 540 px screen gives 1080, raised to 1280.
                NativeBitmap bitmap = MteImageLoader.loadImageFromFileToNativeBitmap(path,
                        Math.max(DensityUtil.getScreenWidth() << 1, 1280), true, false);
                if (!ImageSizeChecker.isRatioAcceptable(bitmap.getWidth(), bitmap.getHeight())) {
                    runOnUiThread(() -> {
                        CloudFilterAnalytics.reportPicEnterFail("图片尺寸");
                        loadingDialog.dismiss();
                        ToastUtils.show(R.string.cloud_filter_error_pic_size);
                    });
                } else {
                    FaceData faceData = FaceDetector.detectFaces(bitmap);
                    // No face data, or a count of zero, ends with the no-face toast. More than one
                    // face is allowed only when the current filter enables multiple faces.
                    // Otherwise processing continues on this same worker thread.
                    if (faceData != null && faceData.getFaceCount() >= 1) {
                        if (faceData.getFaceCount() > 1 && !FilterState.CurrentFilter.multiFaceEnabled) {
                            // 多人脸时提示切换到支持多人脸的素材
                            runOnUiThread(() -> {
                                CloudFilterAnalytics.reportPicEnterFail("多人脸");
                                loadingDialog.dismiss();
                                if (TextUtils.isEmpty(FilterState.ReportInfo.filterName)) {
                                    ToastUtils.show(R.string.only_one_face);
                                } else {
                                    // The dialog is built again for each photo. Its click action
                                    // keeps the path, bitmap and faces captured when it was built.
                                    String content = String.format(getString(R.string.cloud_filter_multi_face_content),
                                            FilterState.ReportInfo.filterName);
                                    String button = String.format(getString(R.string.cloud_filter_multi_face_button),
                                            FilterState.ReportInfo.filterName);
                                    // Accepting switches the current filter id to the suggested
                                    // one and clears the beautify cache before the face check is
                                    // run again on a new pool thread.
                                    cloudFilterDialog = new CloudFilterDialog(this, content, button, view -> {
                                        cloudFilterDialog.dismiss();
                                        loadingDialog.show();
                                        CloudFilterAnalytics.reportFaceToOther(FilterState.CurrentFilter.filterId,
                                                FilterState.ReportInfo.filterId);
                                        FilterState.CurrentFilter.filterId = FilterState.ReportInfo.filterId;
                                        CloudFilterBridge.clearBeautifyCache();
                                        ThreadPool.getInstance().execute(() -> {
                                            processFaceImage(path, bitmap, faceData);
                                            loadingDialog.dismiss();
                                        });
                                    });
                                    // Dismissing the dialog without accepting only reports both
                                    // filter ids.
                                    cloudFilterDialog.setCallback(() -> CloudFilterAnalytics.reportFaceToOtherCancel(
                                            FilterState.CurrentFilter.filterId, FilterState.ReportInfo.filterId));
                                    cloudFilterDialog.show();
                                }
                            });
                        } else {
                            processFaceImage(path, bitmap, faceData);
                        }
                    } else {
                        runOnUiThread(() -> {
                            CloudFilterAnalytics.reportPicEnterFail("无人脸");
                            loadingDialog.dismiss();
                            ToastUtils.show(R.string.no_face);
                        });
                    }
                }
            });
        }
    }

    /**
     * Runs on a worker thread. The source file is copied to the cloud filter origin path, creating
     * the cache directory first if needed. A failed copy is only printed, and the face-size check
     * still runs. The check's result is posted as message 2, so the dialog and navigation are
     * handled by the handler rather than on this thread.
     */
    private void processFaceImage(String path, NativeBitmap bitmap, FaceData faceData) {
        try {
            File dir = new File(CloudFilterPaths.cacheDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileUtils.copyFile(path, CloudFilterPaths.originBitmapPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int result = FaceImageProcessor.checkFaceSize(faceData, bitmap);
        Message message = new Message();
        message.what = 2;
        message.arg1 = result;
        handler.sendMessage(message);
    }

    /**
     * Writes every mode flag under the same keys that restoreState reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("CurrentFragmentFlag", currentFragmentFlag);
        outState.putInt("FromTo", fromTo);
        outState.putBoolean("isMultipleSelected", multipleSelected);
        outState.putBoolean("isReplace", replaceMode);
        outState.putBoolean("back_enable", backEnable);
        outState.putBoolean("PICTURE_LIMIT", pictureLimit);
        outState.putBoolean("IS_NEED_SHOW_GIF", needShowGif);
        outState.putInt("key_amount_of_photos_to_select", maxPhotoCount);
        outState.putInt("extra_select_photo_min_side", minSidePixels);
    }

    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    /**
     * Runs for every key code, not only back. The result-48 notice is sent only for the back key on
     * the bucket list, when back is enabled and the fragment back stack is empty. super runs first,
     * and its return value is
     * passed through unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs the base handling first, so the result it returns does not depend on the extra
        // notice below.
        boolean result = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK && currentFragmentFlag == 0
                && backEnable && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setResult(48, null);
            if (resultCallback != null) {
                resultCallback.onActivityResult(this, requestCode, 48, null);
            }
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called here, so getIntent() keeps returning the original launch intent
        // for every later extra lookup.
        super.onNewIntent(intent);
        showThumbnailsFromNewIntent();
    }

    /**
     * -1 means no minimum; the size checks then pass 1 for both width and height. A value of 600
     * requires at least 600 for each.
     */
    private int minSidePixels = -1;

    /**
     * Checks in order: readable, then large enough, then the rules for the current mode. It
     * returns true only when the image was added to the multi-pick strip; finishing, rejecting and
     * every toast path all return false.
     */
    @Override
    public boolean onAddToPuzzle(BucketInfo bucketInfo, ImageInfo imageInfo, int selectPosition) {
        if (ImageSpecUtils.isImageReadable(imageInfo.getImagePath())) {
            if (ImageSpecUtils.isSizeEnough(imageInfo.getImagePath(), minSidePixels == -1 ? 1 : minSidePixels, minSidePixels == -1 ? 1 : minSidePixels)) {
                if (multipleSelected) {
                    if (selectorFragment != null) {
                        selectorFragment.addImage(imageInfo);
                    }
                    return true;
                } else if (replaceMode) {
                    if (ImageSpecUtils.isRatioSupported(imageInfo.getImagePath())) {
                        finishWithImage(imageInfo);
                    } else {
                        ToastUtils.show(getApplicationContext(), getString(ImageSpecUtils.isImageReadable(imageInfo.getImagePath()) ? R.string.unsurport_pic_ratio : R.string.choosen_pic_del_retry));
                    }
                } else {
                    // In single-pick mode the ratio matters only when pictureLimit is set.
                    if (pictureLimit && !ImageSpecUtils.isRatioSupported(imageInfo.getImagePath())) {
                        ToastUtils.show(getApplicationContext(), getString(ImageSpecUtils.isImageReadable(imageInfo.getImagePath()) ? R.string.unsurport_pic_ratio : R.string.choosen_pic_del_retry));
                        return false;
                    }
                    // Mode 7 records its category but leaves the dispatch to processImage, which
                    // sends statParams itself.
                    if (fromTo == 1 || fromTo == 2 || fromTo == 0 ||
                            fromTo == 7 || fromTo == 9) {
                        recordStatCategory("点击照片导入");
                        if (fromTo != 7)
                            EventReporter.dispatchEvent(AnalyticsEvents.albumPicEnterEvent, statParams);
                    }
                    finishWithImage(imageInfo);
                }
            } else {
                ToastUtils.show(getApplicationContext(), getString(R.string.image_too_small));
            }
        } else {
            ToastUtils.show(getApplicationContext(), getString(R.string.choosen_pic_del_retry));
        }
        return false;
    }

    @Override
    public void showGallery(BucketInfo bucket, ImageInfo image, int selectPosition) {
        if (thumbFragment == null || bucketFragment == null || galleryFragment == null) {
            return;
        }
        // A null bucket leaves the current page unchanged; otherwise the gallery is repositioned
        // before it is shown, and the tips are hidden.
        if (bucket != null) {
            galleryFragment.updateBucket(bucket, selectPosition);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fade_in_quick, R.anim.fade_out_quick);
            fragmentTransaction.hide(thumbFragment).hide(bucketFragment).show(galleryFragment);
            toggleBottomTips(false, fragmentTransaction);
            fragmentTransaction.commitAllowingStateLoss();
            currentFragmentFlag = 2;
        }
    }

    @Override
    public void onBucketSelected(BucketInfo bucket) {
        // A selection made while the lock is held is dropped, not queued.
        if (canSwitchPage) {
            if (thumbFragment == null || bucketFragment == null || galleryFragment == null) {
                return;
            }
            if (bucket != null) {
                // The lock is taken before the transaction is built, so a second tap in the same
                // 450 ms window is ignored even if this one later returns early.
                canSwitchPage = false;
                // 450ms 内不允许再次切换
                handler.sendEmptyMessageDelayed(1, 450L);
                thumbFragment.setImageBucket(bucket);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fade_in_quick, R.anim.fade_out_quick);
                fragmentTransaction.show(thumbFragment).hide(bucketFragment).hide(galleryFragment);
                toggleBottomTips(true, fragmentTransaction);
                currentFragmentFlag = 1;
                // The selector strip is shown again only in multi-select mode.
                if (multipleSelected) {
                    fragmentTransaction.show(selectorFragment);
                }
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onImageChosen(Uri uri) {
        if (thumbFragment != null) {
            thumbFragment.previewImage(uri);
        }
    }

    @Override
    public void onConfirm() {
        AdsUtils.AdsLogger.log("save_share_page_banner");
        AdsUtils.AdsLogger.log("save_share_page_interstitial");
        // With a required count, the number selected must match it exactly: for example, with 3
        // required and 2 selected, a toast names 3 and the activity stays open.
        if (maxPhotoCount != -1 && selectionManager.getSelectedCount() != maxPhotoCount) {
            ToastUtils.show(getApplicationContext(), String.format(BaseApplication.getApplication().getString(R.string.material_support_n_photos_only), maxPhotoCount));
        } else {
            Intent intent = new Intent();
            if (getIntent() != null) {
                intent.putExtras(getIntent());
            }
            // All selected URIs are returned in one list under album_selected_multiple_paths,
            // along with a copy of the launch extras.
            intent.putParcelableArrayListExtra("album_selected_multiple_paths", selectionManager.getSelectedUris());
            setResult(RESULT_OK, intent);
            if (resultCallback != null) {
                resultCallback.onActivityResult(this, requestCode, RESULT_OK, intent);
            }
            // The start analytics are sent only outside replace mode, with back enabled, in the
            // puzzle or camera modes.
            if (!replaceMode && backEnable && (fromTo == 3 || fromTo == 5
                    || fromTo == 0 || fromTo == 9)) {
                recordStatCategory("点击开始拼图");
                EventReporter.dispatchEvent(AnalyticsEvents.albumPicEnterEvent, statParams);
            }
            finish();
        }
    }

    /**
     * 点击系统返回键
     */
    @Override
    public void onBackPressed() {
        // Back is ignored while the shared-element transition is still running.
        if (TransitionUtil.isAnimating()) {
            return;
        }
        switch (currentFragmentFlag) {
            // From the bucket list, back leaves the activity with result 48 when back is enabled,
            // or RESULT_CANCELED otherwise; from the grid it returns to the buckets, and from the
            // gallery to the grid.
            case 0:
                if (backEnable) {
                    setResult(48, null);
                    if (resultCallback != null) {
                        resultCallback.onActivityResult(this, requestCode, 48, null);
                    }
                } else {
                    setResult(RESULT_CANCELED, null);
                    if (resultCallback != null) {
                        resultCallback.onActivityResult(this, requestCode, RESULT_CANCELED, null);
                    }
                }
                // The shared-element exit is tried only where the helper allows it, falling back
                // to a plain finish when the exit reports failure.
                if (TransitionUtil.isApi22OrLater()) {
                    boolean animationSuccess = TransitionUtil.finishWithShareTransition(this, findViewById(R.id.album_content), getIntent());
                    if (!animationSuccess) {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            case 1:
                showBuckets();
                break;
            case 2:
                onBackClick();
                break;
            default:
                break;
        }
    }

    /**
     * 照相
     */
    @Override
    public void onNavigationClick() {
        // In modes 0, 9 and 7 the tap closes the album with RESULT_CANCELED and hands control back
        // to the caller; the other modes open the in-app capture screen.
        if (fromTo == 0 || fromTo == 9 ||
                fromTo == 7) {
            recordStatCategory("拍照进入");
            EventReporter.dispatchEvent(AnalyticsEvents.albumPicEnterEvent, statParams);
            // 传递返回事件
            setResult(RESULT_CANCELED);
            if (resultCallback != null) {
                resultCallback.onActivityResult(this, requestCode, RESULT_CANCELED, null);
            }
            finish();
        } else {
            try {
                Intent intent = new Intent();
                intent.setAction("com.renvozo.mtxx.action.image_capture_lite");
                // Restricting the action to this app's own package keeps the capture intent from
                // resolving to another app.
                intent.setPackage(BaseApplication.getApplication().getPackageName());
                intent.putExtra("key_take_photo_in_album", true);
                intent.putExtra("key_forbid_presented_water_mark", true);
                // 646 is the request code that onActivityResult matches to pick up the captured
                // path.
                startActivityForResult(intent, 646);
                overridePendingTransition(0, 0);
            } catch (ActivityNotFoundException e) {
                Debug.e("AlbumActivity", "未找到能够匹配action为com.meitu.mtxx.action.image_capture_lite的Activity");
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debug.d("AlbumActivity", "onActivityResult: requestCode :" + requestCode + "resultCode :" + resultCode);
        // Only a successful result for request 646 is handled; every other result falls through
        // after the base call.
        if (requestCode == 646 && resultCode == RESULT_OK) {
            recordStatCategory("拍照进入");
            // Mode 7 skips this dispatch because processImage sends the event itself.
            if (fromTo != 7)
                EventReporter.dispatchEvent(AnalyticsEvents.albumPicEnterEvent, statParams);
            String reqImagePath = data.getStringExtra("key_take_photo_in_album_result_path");
            onPhotoTaken(reqImagePath);
        }
    }

    public void onPhotoTaken(String takenFilePath) {
        // An empty path is ignored silently, while an invalid file gets the toast from
        // isValidImage.
        if (!TextUtils.isEmpty(takenFilePath)) {
            // 验证图片文件有效性
            if (isValidImage(takenFilePath)) {
                finishWithTakenPhoto(takenFilePath);
            }
        }
    }

    /**
     * 点击相册缩略图
     *
     * @param imageInfo
     */
    @Override
    public void onImageClick(ImageInfo imageInfo) {
        Debug.d("AlbumActivity", "onGotoAdvanceProcess");
        // Requires the file to exist and be an image, then to meet the minimum side. The ratio
        // check applies only in multi-select or replace mode; in plain single-pick any ratio is
        // accepted here.
        if (imageInfo != null) {
            String reqImagePath = imageInfo.getImagePath();
            if (isValidImage(reqImagePath)) {
                if (ImageSpecUtils.isSizeEnough(reqImagePath, minSidePixels == -1 ? 1 : minSidePixels, minSidePixels == -1 ? 1 : minSidePixels)) {
                    if ((!multipleSelected && !replaceMode) || ImageSpecUtils.isRatioSupported(imageInfo.getImagePath())) {
                        if (fromTo == 1 || fromTo == 2 || fromTo == 0 ||
                                fromTo == 7 || fromTo == 9) {
                            recordStatCategory("大图点击进入");
                            if (fromTo != 7)
                                EventReporter.dispatchEvent(AnalyticsEvents.albumPicEnterEvent, statParams);
                        }
                        finishWithImage(imageInfo);
                    } else {
                        ToastUtils.show(getApplicationContext(), getString(ImageSpecUtils.isImageReadable(imageInfo.getImagePath()) ? R.string.unsurport_pic_ratio : R.string.choosen_pic_del_retry));
                    }
                } else {
                    ToastUtils.show(getApplicationContext(), getString(R.string.image_too_small));
                }
            }
        }
    }

    @Override
    public void onPageChanged(ImageInfo image, int position, int selectPostion) {
        if (thumbFragment != null) {
            thumbFragment.scrollToItem(image, position, selectPostion);
        }
    }

    @Override
    public void onBackClick() {
        // Returns from the gallery to the thumbnail grid, showing the tips again when mode 7
        // allows it.
        if (thumbFragment == null || bucketFragment == null || galleryFragment == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fade_in_quick, R.anim.fade_out_quick);
        fragmentTransaction.show(thumbFragment).hide(bucketFragment).hide(galleryFragment);
        toggleBottomTips(true, fragmentTransaction);
        fragmentTransaction.commitAllowingStateLoss();
        currentFragmentFlag = 1;
    }

    @Override
    public void showBuckets() {
        // Shows only the bucket list; the selector strip's visibility is left as it is.
        if (thumbFragment == null || bucketFragment == null || galleryFragment == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fade_in_quick, R.anim.fade_out_quick);
        fragmentTransaction.hide(thumbFragment).show(bucketFragment).hide(galleryFragment);
        toggleBottomTips(false, fragmentTransaction);
        fragmentTransaction.commitAllowingStateLoss();
        currentFragmentFlag = 0;
    }

    @Override
    public void onCancelClick() {
        // Cancels and finishes directly, with no result callback and no shared-element exit.
        setResult(RESULT_CANCELED, null);
        finish();
    }

    @Override
    public void onBucketBackClick() {
        // The result set here is overwritten when onBackPressed is on the bucket list. On the
        // grid, onBackPressed only switches to the buckets, and this result stays pending.
        if (backEnable) {
            setResult(48, null);
        } else {
            setResult(RESULT_CANCELED, null);
        }
        onBackPressed();
    }

    @Override
    public void onEmptyBucket() {
        // Falls back to the bucket list, with the same transaction as showBuckets.
        if (thumbFragment == null || bucketFragment == null || galleryFragment == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fade_in_quick, R.anim.fade_out_quick);
        fragmentTransaction.hide(thumbFragment).show(bucketFragment).hide(galleryFragment);
        toggleBottomTips(false, fragmentTransaction);
        fragmentTransaction.commitAllowingStateLoss();
        currentFragmentFlag = 0;
    }

    private void restoreState(Bundle savedInstanceState) {
        // A saved bundle takes precedence over the intent, so a recreated activity keeps the mode
        // it had rather than the launch values.
        if (savedInstanceState != null) {
            currentFragmentFlag = savedInstanceState.getInt("CurrentFragmentFlag", 1);
            fromTo = savedInstanceState.getInt("FromTo", 1);
            fromCameraForCommunity = savedInstanceState.getBoolean("from_camera_for_community", false);
            multipleSelected = savedInstanceState.getBoolean("isMultipleSelected", false);
            replaceMode = savedInstanceState.getBoolean("isReplace", false);
            backEnable = savedInstanceState.getBoolean("back_enable", true);
            pictureLimit = savedInstanceState.getBoolean("PICTURE_LIMIT", false);
            needShowGif = savedInstanceState.getBoolean("IS_NEED_SHOW_GIF", true);
            maxPhotoCount = savedInstanceState.getInt("key_amount_of_photos_to_select", -1);
            minSidePixels = savedInstanceState.getInt("extra_select_photo_min_side", -1);
        } else {
            currentFragmentFlag = 1;
            fromTo = getIntent().getIntExtra("FromTo", 1);
            fromCameraForCommunity = getIntent().getBooleanExtra("from_camera_for_community", false);
            multipleSelected = getIntent().getBooleanExtra("isMultipleSelected", false);
            replaceMode = getIntent().getBooleanExtra("isReplace", false);
            backEnable = getIntent().getBooleanExtra("back_enable", true);
            pictureLimit = getIntent().getBooleanExtra("PICTURE_LIMIT", false);
            needShowGif = getIntent().getBooleanExtra("IS_NEED_SHOW_GIF", true);
            maxPhotoCount = getIntent().getIntExtra("key_amount_of_photos_to_select", -1);
            minSidePixels = getIntent().getIntExtra("extra_select_photo_min_side", -1);
        }
        // The request code is always read from the launch intent, even on recreation.
        requestCode = getIntent().getIntExtra("EXTRA_REQUEST_CODE", -1);
        if (requestCode >= 0) {
            String name = getIntent().getStringExtra("EXTRA_ALBUM_RESULT_CALLBACK_CLASS_NAME");
            if (name != null) {
                try {
                    // The named class must be assignable to AlbumResultCallback and is
                    // instantiated through its no-argument constructor. Any exception, such as a
                    // missing class or no usable constructor, is printed and leaves the callback
                    // null.
                    Class<?> callbackClass = Class.forName(name);
                    // 只实例化回调类型的类
                    if (AlbumResultCallback.class.isAssignableFrom(callbackClass)) {
                        resultCallback = (AlbumResultCallback) callbackClass.newInstance();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void loadPuzzleImages() {
        // A missing list leaves the selection untouched. In replace mode the entry at isReplaceId
        // is removed from the selection; without that index a toast is shown and the activity
        // finishes.
        ArrayList<Uri> array = getIntent().getParcelableArrayListExtra("extra_key_puzzle_images_uris");
        if (array != null) {
            selectionManager.refreshSelection(array);
            if (replaceMode) {
                int index = getIntent().getIntExtra("isReplaceId", -1);
                if (index != -1) {
                    selectionManager.removeSelectedAt(index);
                } else {
                    ToastUtils.show(getApplicationContext(), getString(R.string.choosen_pic_null));
                    finish();
                }
            }
        }
    }

    /**
     * On recreation the four fragments are looked up by tag and their visibility is restored only
     * if all four are found; otherwise nothing is committed. On a fresh launch all four are
     * created, with the thumbnail grid shown.
     */
    private void loadFragments(Bundle savedInstanceState) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (savedInstanceState != null) {
            thumbFragment = (ImageFragment) fragmentManager.findFragmentByTag("ThumbFragment");
            bucketFragment = (AlbumBucketFragment) fragmentManager.findFragmentByTag("BucketFragment");
            galleryFragment = (GalleryFragment) fragmentManager.findFragmentByTag("GalleryFragment");
            selectorFragment = (SelectedImagesFragment) fragmentManager.findFragmentByTag("SelectorFragment");
            // All four must exist, because the transaction below calls show or hide on each of
            // them.
            if (thumbFragment != null && bucketFragment != null && galleryFragment != null && selectorFragment != null) {
                if (multipleSelected) {
                    fragmentTransaction.show(selectorFragment);
                } else {
                    fragmentTransaction.hide(selectorFragment);
                }
                switch (currentFragmentFlag) {
                    case 0:
                        fragmentTransaction.show(bucketFragment).hide(thumbFragment).hide(galleryFragment);
                        toggleBottomTips(false, fragmentTransaction);
                        fragmentTransaction.commitAllowingStateLoss();
                        break;
                    case 1:
                        fragmentTransaction.hide(bucketFragment).show(thumbFragment).hide(galleryFragment);
                        toggleBottomTips(true, fragmentTransaction);
                        fragmentTransaction.commitAllowingStateLoss();
                        break;
                    case 2:
                        fragmentTransaction.hide(bucketFragment).hide(thumbFragment).show(galleryFragment);
                        toggleBottomTips(false, fragmentTransaction);
                        fragmentTransaction.commitAllowingStateLoss();
                        break;
                    default:
                        break;
                }
            }
        } else {
            // The default bucket feeds both the thumbnail grid and the bucket list so they open on
            // the same folder.
            BucketInfo bucket = resolveDefaultBucket();
            thumbFragment = ImageFragment.newInstance(bucket, fromTo, !isPuzzleMode(), true);
            bucketFragment = AlbumBucketFragment.newInstance(bucket, fromTo, !isPuzzleMode());
            galleryFragment = GalleryFragment.newInstance(fromTo, !isPuzzleMode());
            selectorFragment = SelectedImagesFragment.newInstance(maxPhotoCount);
            fragmentTransaction.add(R.id.album_content, thumbFragment, "ThumbFragment");
            fragmentTransaction.add(R.id.album_content, bucketFragment, "BucketFragment");
            fragmentTransaction.add(R.id.album_content, galleryFragment, "GalleryFragment");
            fragmentTransaction.add(R.id.album_selector, selectorFragment, "SelectorFragment");
            fragmentTransaction.hide(bucketFragment).hide(galleryFragment).show(thumbFragment);
            if (multipleSelected) {
                fragmentTransaction.show(selectorFragment);
            } else {
                fragmentTransaction.hide(selectorFragment);
            }
            toggleBottomTips(true, fragmentTransaction);
            fragmentTransaction.commitAllowingStateLoss();
        }
        if (fromTo == 0 && fromCameraForCommunity) {
            // The community notice is posted 100 ms later through the handler rather than shown
            // right away.
            handler.postDelayed(() -> ToastUtils.show(this, getString(R.string.mt_community_disable_tips)), 100L);
        }
    }

    /**
     * Does nothing outside mode 7 or when there is no tips fragment. Showing respects a tips
     * fragment that reports itself closed, while hiding happens unconditionally.
     */
    protected void toggleBottomTips(boolean show, FragmentTransaction ft) {
        if (bottomTipsFragment == null || fromTo != 7) {
            return;
        }
        if (show) {
            if (!bottomTipsFragment.isClosed()) {
                ft.show(bottomTipsFragment);
            }
        } else {
            ft.hide(bottomTipsFragment);
        }
    }

    private boolean isPuzzleMode() {
        return fromTo == 3 || fromTo == 5;
    }

    /**
     * Needs all four fragments. It reloads the thumbnails, then lands on the bucket list with the
     * selector hidden, even in multi-select mode.
     */
    private void showThumbnailsFromNewIntent() {
        if (thumbFragment == null || bucketFragment == null || galleryFragment == null || selectorFragment == null) {
            return;
        }
        thumbFragment.refreshImages(true);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in_quick, R.anim.fade_out_quick);
        ft.show(bucketFragment).hide(thumbFragment).hide(selectorFragment).hide(galleryFragment);
        toggleBottomTips(false, ft);
        ft.commitAllowingStateLoss();
        currentFragmentFlag = 0;
    }

    /**
     * Tries, in order: a BucketInfo extra, a path extra, then the stored channel from AppConfig.
     * When the intent gives no path, the static saved values in SelectionManager are cleared
     * first.
     */
    public BucketInfo resolveDefaultBucket() {
        BucketInfo bucket = getIntent().getParcelableExtra("DefaultBucket");
        if (bucket == null) {
            String bucketPath = getIntent().getStringExtra("DefaultBucketPath");
            //当intent中没有传递默认路径的时候
            if (TextUtils.isEmpty(bucketPath)) {
                SelectionManager.savedPath = null;
                SelectionManager.savedParcelable = null;
                String lastViewBucketPath = AppConfig.getInstance().getStoredChannel(getApplicationContext());
                bucketPath = lastViewBucketPath;
            }
            if (bucketPath == null) {
                bucket = null;
            } else {
                // A trailing slash is removed before lookup. For example, "/a/b/Photos/" becomes
                // "/a/b/Photos", and if no bucket matches, one is built from the path with the
                // name "Photos" and a count of 0.
                if (bucketPath.endsWith("/")) {
                    bucketPath = bucketPath.substring(0, bucketPath.length() - 1);
                }
                bucket = BucketUtils.getBucketByPath(this, bucketPath, false);
                if (bucket == null) { // 找不到时按路径构造一个
                    bucket = new BucketInfo(null, null, 0L, bucketPath.substring(bucketPath.lastIndexOf("/") + 1), bucketPath, 0);
                }
            }
        }
        return bucket;
    }

    /**
     * 验证图片文件有效性
     */
    private boolean isValidImage(String imagePath) {
        // A missing file and a non-image file both end in the same toast and a false result.
        if (!FileUtils.isFileExist(imagePath)) {
            showInvalidImageToast();
        } else {
            if (!FileUtils.isImageFile(imagePath)) {
                showInvalidImageToast();
            } else {
                return true;
            }
        }
        return false;
    }

    private void showInvalidImageToast() {
        ToastUtils.show(getApplicationContext(), getString(R.string.choosen_pic_del_retry));
    }

    @Override
    public void loadThumbnail(String filePath, ImageView view) {
        // Thumbnails are decoded square at the album thumbnail dimension, skip the disk cache, and
        // use the same drawable as placeholder and error image.
        final int thumbPixels = (int) getResources().getDimension(R.dimen.album_img_thumbnail_size);
        ImageLoader.with(this)
                .load(filePath)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.empty_photo)
                .error(R.drawable.empty_photo)
                .override(thumbPixels, thumbPixels)
                .into(view);
    }

    @Override
    public AbsListView.OnScrollListener getScrollListener() {
        // Returning null gives the fragments no scroll listener from this activity.
        return null;
    }

    @Override
    public boolean shouldLoadImages() {
        return needShowGif;
    }

    private void startCloudFilterProcess() {
        // The dialog is shown again only if one exists and is hidden, as when the size prompt
        // closed it.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        CloudFilterAnalytics.reportSourceAndFaces(true);
        // Initialization and intent lookup run on a pool thread. With an intent, that screen
        // starts and the album finishes; without one, the cloud filter action starts with
        // SINGLE_TOP and CLEAR_TOP, and the album is not finished here.
        ThreadPool.getInstance().execute(() -> {
            CloudFilterBridge.initCloudFilter();
            Intent intent = CloudFilterBridge.getProcessIntent(false);
            loadingDialog.dismiss();
            if (intent != null) {
                startActivity(intent);
                finish();
            } else {
                Intent cloudFilterIntent = new Intent("com.renvozo.mtxx.action.cloud_filter");
                cloudFilterIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                cloudFilterIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(cloudFilterIntent);
            }
        });
    }
}
