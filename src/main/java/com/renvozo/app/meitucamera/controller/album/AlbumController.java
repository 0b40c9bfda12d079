/*
 * Keeps a camera fragment and two album fragments, an image grid and a bucket list, in one
 * activity and switches among them with hide and show transactions. setupFragments must run first:
 * it creates or reuses the album fragments, sets this controller as their listener, and fetches
 * the camera fragment and the bottom menu controller that the other methods use. switchMode and
 * setAlbumVisible turn the album on or off as a whole, and the fragment callbacks move between the
 * grid and the bucket list. A picture picked from the grid, or returned for request code 500, goes
 * to ActivityPicturePostProcess with a PostProcessIntentExtra built from the camera activity's
 * state.
 */
package com.renvozo.app.meitucamera.controller.album;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvozo.album2.analytics.AnalyticsEvents;
import com.renvozo.album2.provider.BucketInfo;
import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.album2.ui.AlbumBucketFragment;
import com.renvozo.album2.ui.ImageFragment;
import com.renvozo.album2.ui.SelectionManager;
import com.renvozo.album2.util.BucketUtils;
import com.renvozo.album2.util.ImageSpecUtils;
import com.renvozo.analytics.EventReporter;
import com.renvozo.app.meitucamera.ActivityCamera;
import com.renvozo.app.meitucamera.ActivityPicturePostProcess;
import com.renvozo.app.meitucamera.BaseActivity;
import com.renvozo.app.meitucamera.CameraFragment;
import com.renvozo.app.meitucamera.R;
import com.renvozo.app.meitucamera.event.TextEvent;
import com.renvozo.app.meitucamera.parcelable.PostProcessIntentExtra;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.file.UriUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.layout.MaskableFrameLayout;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.uxkit.util.device.NotchHelper;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.library.uxkit.util.hud.UIControllerManager;
import com.renvozo.library.uxkit.util.statusbar.StatusBarHelper;
import com.renvozo.library.uxkit.widget.LoadingDialog;
import com.renvozo.meitupic.camera.CameraStateHolder;
import com.renvozo.meitupic.materialcenter.core.utils.MaterialConfigHelper;
import com.renvozo.mtxx.analytics.ActivityPageTracker;
import com.renvozo.mtxx.config.AppConfig;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Switches the camera screen between the camera fragment and the album fragments (image grid and
 * bucket list). Picked photos go to post-processing (the album lists pictures only).
 */
public class AlbumController extends AbsUIController
        implements AlbumBucketFragment.BucketListListener, ImageFragment.OnImageSelectListener, CentralController {

    /**
     * True while the album is switched in; only switchMode changes it, through applyAlbumShown,
     * which also reports it to ActivityPageTracker.
     */
    private boolean albumShown = false;

    /**
     * Holds the controller only weakly, so a queued message does not keep it alive; a message that
     * arrives after the controller is collected is dropped.
     */
    static class WeakHandler extends Handler {

        private WeakReference<AlbumController> albumControllerRef;

        WeakHandler(AlbumController albumController) {
            albumControllerRef = new WeakReference<>(albumController);
        }

        @Override
        public void handleMessage(Message msg) {

            final AlbumController controller = albumControllerRef.get();

            if (controller != null) {
                switch (msg.what) {
                    // The too-large toast of the video import (MediaImportTask). The album lists
                    // pictures only, so nothing sends it at present.
                    case 1:
                        ToastUtils.showShort(R.string.meitu_camera__video_too_large);
                        break;
                    default:

                        break;
                }
            }
        }
    }

    /**
     * Returned by getUiHandler and used by MediaImportTask to post message 1 back; the default
     * Handler constructor binds it to the looper of the thread that builds the controller.
     */
    final WeakHandler handler = new WeakHandler(this);

    /**
     * Sends the album-enter analytics event; it is called after a grid picture is sent to
     * post-processing, and by MediaImportTask on result 1.
     */
    final void reportPickPhotoClick() {
        EventReporter.reportEventWithParam(AnalyticsEvents.albumPicEnterEvent,
                "相机",
                "点击照片导入");
    }

    private BottomMenuController bottomMenuController;

    private LoadingDialog loadingDialog;

    /**
     * The activity must also implement UIControllerManager, or this cast throws
     * ClassCastException.
     */
    public AlbumController(Activity activity) {
        super(activity, ((UIControllerManager) activity));
    }

    /**
     * Resolves the bucket the album opens on, in this order: a BucketInfo extra named
     * DefaultBucket, else a path extra named DefaultBucketPath, else the value AppConfig returns
     * from getStoredChannel. Returns null when the activity is gone or no path is found.
     */
    public BucketInfo getDefaultBucket() {
        BucketInfo defaultBucket = null;
        FragmentActivity activity = (FragmentActivity) getSecureContextForUI();
        if (activity != null) {
            defaultBucket =
                    activity.getIntent().getParcelableExtra("DefaultBucket");
            if (defaultBucket != null) {
                return defaultBucket;
            } else {
                final String bucketPath = activity.getIntent().getStringExtra("DefaultBucketPath");

                String defaultImagePath = null;
                // With no path extra, the bucket that SelectionManager remembered is cleared so an
                // old choice is not restored.
                if (TextUtils.isEmpty(bucketPath)) {
                    SelectionManager.savedPath =
                            null; // Reset such cached bucket.
                    SelectionManager.savedParcelable = null;

                    defaultImagePath =
                            AppConfig.getInstance().getStoredChannel(BaseApplication.getApplication());
                } else {
                    defaultImagePath = bucketPath;
                }

                if (defaultImagePath != null) {
                    // A trailing slash is cut so that the last segment is the folder name:
                    // "/storage/Pictures/" becomes "/storage/Pictures" with the name "Pictures".
                    if (defaultImagePath.endsWith("/")) {
                        defaultImagePath =
                                defaultImagePath.substring(0, defaultImagePath.length() - 1);
                    }

                    // See if the bucket actually exists.
                    defaultBucket = BucketUtils.getBucketByPath(BaseApplication.getApplication(), defaultImagePath, true);
                    // When no bucket exists at the path, a BucketInfo is built from the path
                    // alone, with its last segment as the name and zero in the numeric fields, so
                    // the album still opens on that folder.
                    if (defaultBucket == null) {
                        defaultBucket =
                                new BucketInfo(null, null, 0,
                                        defaultImagePath.substring(defaultImagePath.lastIndexOf("/") + 1), defaultImagePath, 0);
                    }

                    return defaultBucket;
                }
            }
        }

        return defaultBucket;
    }

    private CameraFragment cameraFragment;

    /**
     * Must run before switchMode and the fragment callbacks, which use the fields set here.
     * Fragments are looked up by tag first, so fragments the FragmentManager restored are reused
     * and not added twice. New ones start hidden with auto-load off, so nothing loads until
     * setAlbumVisible(true).
     */
    public void setupFragments() {
        ActivityCamera activity =
                (ActivityCamera) getSecureContextForUI();

        if (activity != null) {
            FragmentManager fragmentManager =
                    activity.getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.meitu_camera__slide_right_in,
                    R.anim.meitu_camera__slide_left_out);

            BucketInfo bucketInfo = getDefaultBucket();

            imageFragment =
                    (ImageFragment) fragmentManager.findFragmentByTag("ThumbFragment");
            if (MaterialConfigHelper.getInstance().isEnabled()) {
            }
            if (imageFragment == null) {
                if (!activity.isCaptureForResult() && !activity.isRecordForResult() && !activity.isEmbeddedCall()) {
                }
                imageFragment =
                        ImageFragment.newInstance(bucketInfo, false);
                imageFragment.setAutoLoad(false);
                ft.add(R.id.fl_container_album, imageFragment, "ThumbFragment")
                        .hide(imageFragment);
            }
            // The listener is set on reused fragments as well as on new ones.
            imageFragment.setCallback(this);

            bucketFragment =
                    (AlbumBucketFragment) fragmentManager.findFragmentByTag("BucketFragment");
            if (bucketFragment == null) {
                if (!activity.isCaptureForResult() && !activity.isRecordForResult() && !activity.isEmbeddedCall()) {
                }
                bucketFragment =
                        AlbumBucketFragment.newInstanceWithVideo(bucketInfo, false);
                bucketFragment.setAutoLoad(false);
                ft.add(R.id.fl_container_album, bucketFragment, "BucketFragment")
                        .hide(bucketFragment);
            }
            bucketFragment.setListener(this);

            // Allowing state loss lets this commit run even after the activity saved its state, at
            // the cost of losing the added fragments from that saved state.
            ft.commitAllowingStateLoss();

            UIControllerManager uiControllerManager =
                    getUIControllerManager();
            if (uiControllerManager != null) {
                // Stays null if no such controller is registered; onCancelClick and
                // onBucketBackClick check for that.
                bottomMenuController =
                        ((BottomMenuController) uiControllerManager
                                .findController(BottomMenuController.class.getName()));
            }

            cameraFragment =
                    activity.getCameraFragment();
        }
    }

    /**
     * Of the CentralController hooks here, only getUiHandler does anything.
     */
    @Override
    public Handler getUiHandler() {
        return handler;
    }

    @Override
    public void setInteractive(boolean enabled) {
        // do nothing.
    }

    @Override
    public void notifyStatus(boolean start, String tag) {
        // do nothing.
    }

    @Override
    public void waitFor(long time) {
        // do nothing.
    }

    /**
     * Shows the image grid or returns to the camera. setupFragments must have run, because
     * cameraFragment is used without a null check. Showing the album does not hide the camera
     * fragment; setAlbumVisible(true) does that. Leaving hides both album fragments, so reopening
     * starts at the grid.
     */
    public void switchMode(boolean showAlbum, boolean transitionAnimation) {
        FragmentActivity activity = ((FragmentActivity) getSecureContextForUI());
        if (activity == null) {
            return;
        }
        applyAlbumShown(showAlbum);
        FragmentManager fragmentManager =
                activity.getSupportFragmentManager();
        FragmentTransaction ft =
                fragmentManager.beginTransaction();

        // Flash is suppressed while the album covers the camera.
        cameraFragment.setFlashSuppressed(showAlbum);

        ((MaskableFrameLayout) findViewById(R.id.fl_container_album)).setClickable(showAlbum);

        if (showAlbum) {
            if (transitionAnimation) {
                ft.setCustomAnimations(R.anim.meitu_camera__slide_right_in,
                        R.anim.meitu_camera__slide_left_out);
            }
            ft.show(imageFragment);
        } else {
            if (transitionAnimation) {
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            }
            ft.hide(imageFragment)
                    .hide(bucketFragment)
                    .show(cameraFragment);
        }

        ft.commitAllowingStateLoss();

        // Notch
        if (NotchHelper.isNotchDevice() && activity instanceof BaseActivity) {
            BaseActivity baseActivity =
                    ((BaseActivity) activity);

            // On notch devices the album gets a cutout-safe layout and a solid status bar colour,
            // and returning to the camera resets the status bar.
            if (showAlbum) {
                StatusBarHelper.applyCutoutSafe(activity.getWindow());
                StatusBarHelper.setStatusBarColor(activity.getWindow(), NotchHelper.backgroundColor);
            } else {
                StatusBarHelper.resetStatusBar(activity.getWindow());
            }
        }
    }

    /**
     * Keeps the flag and the page tracker in step, so use it rather than setting albumShown
     * directly.
     */
    private void applyAlbumShown(boolean show) {
        albumShown = show;
        ActivityPageTracker.switchAlbumAndTakePhoto(show);
    }

    public boolean isAlbumShown() {
        return albumShown;
    }

    /**
     * Both updates send the current albumShown, so they report the state left by the last
     * switchMode.
     */
    public void updateAlbumPage() {
        ActivityPageTracker.setAlbumPageShown(albumShown);
    }

    public void updateAlbumPageEnabled() {
        ActivityPageTracker.setAlbumPageEnabled(albumShown);
    }

    /**
     * Turning the album on first hides the camera fragment, then enables auto-load, refreshes the
     * grid and reloads the bucket list. Turning it off only disables auto-load and passes false to
     * refreshImages. It does not change albumShown.
     */
    public void setAlbumVisible(boolean visible) {
        if (visible) {
            toggleCameraFragment(false);
        }
        if (imageFragment != null) {
            imageFragment.setAutoLoad(visible);
            imageFragment.refreshImages(visible);
        }
        if (bucketFragment != null) {
            bucketFragment.setAutoLoad(visible);
            if (visible) {
                bucketFragment.loadBuckets();
            }
        }
    }

    /**
     * Hiding always adds a hide, but showing adds one only if the fragment is not already visible.
     * Does nothing before setupFragments or once the activity is gone.
     */
    private void toggleCameraFragment(boolean visible) {
        FragmentActivity activity = ((FragmentActivity) getSecureContextForUI());
        if (activity == null || cameraFragment == null) {
            return;
        }
        FragmentManager fragmentManager =
                activity.getSupportFragmentManager();
        FragmentTransaction ft =
                fragmentManager.beginTransaction();
        if (!visible) {
            ft.hide(cameraFragment);
        } else if (!cameraFragment.isVisible()) {
            ft.show(cameraFragment);
        }
        ft.commitAllowingStateLoss();
    }

    private ImageFragment imageFragment;
    private AlbumBucketFragment bucketFragment;

    /**
     * For request code 500 it opens the returned picture in post-processing, requested as 501. A
     * 501 result is passed on to the activity as request code 101 when shouldForwardResult allows
     * it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final ActivityCamera activity =
                (ActivityCamera) getSecureContextForUI();
        if (activity != null) {
            switch (requestCode) {

                case 500:
                    if (resultCode == Activity.RESULT_OK) {
                        Uri uri = data.getData();

                        if (uri != null) {
                            String imagePath = UriUtils
                                    .getPath(BaseApplication.getApplication(), uri);
                            // Only a file present on disk is opened; otherwise the result is
                            // dropped without a message.
                            if (new File(imagePath).exists()) {
                                EventBus.getDefault().post(new TextEvent(imagePath));
                                final Intent intent =
                                        new Intent(BaseApplication.getApplication(),
                                                ActivityPicturePostProcess.class);
                                // CLEAR_TOP with SINGLE_TOP reuses a post-processing screen
                                // already in the task instead of stacking a new one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                final PostProcessIntentExtra intentExtra =
                                        new PostProcessIntentExtra();
                                intentExtra.sourceType = 1;

                                // The size is stored in CameraStateHolder, and the ratio is the
                                // second value over the first, so {4000, 3000} gives 0.75. With no
                                // size, the extra keeps its default ratio.
                                CameraStateHolder.getInstance().previewSize = BitmapUtils.getImageSize(imagePath);
                                if (CameraStateHolder.getInstance().previewSize != null) {
                                    CameraStateHolder.getInstance().imageMeta.ratio =
                                            CameraStateHolder.getInstance().previewSize[1] / (float) CameraStateHolder.getInstance().previewSize[0];
                                    intentExtra.ratio = CameraStateHolder.getInstance().imageMeta.ratio;
                                }

                                intentExtra.fromAlbum = true;
                                intentExtra.cameraExtra =
                                        activity.getCameraIntentExtra();

                                // In quick-edit mode editType becomes 2 and the return and save
                                // flags follow the mode. Otherwise all three flags are false and
                                // editType is left as it is.
                                intentExtra.quickEdit = activity.isQuickEditMode();
                                if (activity.isQuickEditMode()) {
                                    intentExtra.editType = 2;
                                }
                                intentExtra.quickEditReturn = activity.isQuickEditMode();
                                intentExtra.quickEditSave = activity.isQuickEditMode();
                                intentExtra.path = imagePath;
                                // cameraExtra comes from the activity and may be null; when
                                // present it carries the current camera mode.
                                if (intentExtra.cameraExtra != null) {
                                    intentExtra.cameraExtra.mode = activity.getMode();
                                }

                                intent.putExtra("PostProcessIntentExtra", intentExtra);

                                activity.startActivityForResult(intent,
                                        501);
                            }
                        }
                    }
                    break;

                case 501:
                    if (activity.shouldForwardResult()) {
                        activity.onActivityResult(101, resultCode, data);
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Always returns false. Type 0 needs a valid path, at least 1x1 size, a URI and an existing
     * file. Other types are ignored.
     */
    @Override
    public boolean onAddToPuzzle(BucketInfo bucketInfo, ImageInfo imageInfo, int posInBucket) {
        final ActivityCamera activity =
                (ActivityCamera) getSecureContextForUI();
        if (activity != null) {
            // Readability and size are checked on the listed path, but the file opened is the one
            // resolved from the URI, and that file must also exist.
            if (ImageSpecUtils.isImageReadable(imageInfo.getImagePath())) {
                if (imageInfo.getType() == 0) {
                    if (ImageSpecUtils.isSizeEnough(imageInfo.getImagePath(), 1, 1)) {
                        Uri uri = imageInfo.getImageUri();
                        if (uri != null) {
                            String imagePath = UriUtils.getPath(BaseApplication.getApplication(), uri);
                            if (!new File(imagePath).exists()) {
                                return false;
                            }
                            EventBus.getDefault().post(new TextEvent(imagePath));
                            final Intent intent =
                                    new Intent(BaseApplication.getApplication(),
                                            ActivityPicturePostProcess.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            final PostProcessIntentExtra intentExtra =
                                    new PostProcessIntentExtra();
                            intentExtra.sourceType = 1;

                            CameraStateHolder.getInstance().previewSize =
                                    BitmapUtils.getImageSize(imagePath);
                            if (CameraStateHolder.getInstance().previewSize != null) {
                                CameraStateHolder.getInstance().imageMeta.ratio = CameraStateHolder.getInstance().previewSize[1]
                                        / (float) CameraStateHolder.getInstance().previewSize[0];
                                intentExtra.ratio = CameraStateHolder.getInstance().imageMeta.ratio;
                            }

                            intentExtra.fromAlbum = true;
                            intentExtra.cameraExtra =
                                    activity.getCameraIntentExtra();
                            // Unlike the activity-result path, quick edit is always off here, and
                            // the selected magazine id and title travel as separate extras.
                            intentExtra.quickEdit = false;

                            intentExtra.path = imagePath;
                            if (intentExtra.cameraExtra != null)
                            {
                                intentExtra.cameraExtra.mode = activity.getMode();
                            }

                            intent.putExtra("PostProcessIntentExtra", intentExtra);
                            intent.putExtra("intent_extra_selected_magazine_id", activity.getSelectedMagazineId());
                            intent.putExtra("intent_extra_selected_magazine_title", activity.getSelectedMagazineTitle());
                            activity.startActivityForResult(intent,
                                    501);

                            // Reported only after the post-processing screen has been requested.
                            reportPickPhotoClick();

                        }
                    } else {
                        Toast.makeText(BaseApplication.getApplication(),
                                R.string.image_too_small,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // The album of this app lists pictures only (ImageInfo.getType() is always 0 and
                // ImageInfo carries no duration), so the video-import branch of type 1 is gone.
            } else {
                // Shown when the picture at the path cannot be read.
                Toast.makeText(BaseApplication.getApplication(),
                        R.string.choosen_pic_del_retry,
                        Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    @Override
    public void showGallery(BucketInfo bucketInfo, ImageInfo imageInfo, int posInBucket) {
        // do nothing.
    }

    @Override
    public void onNavigationClick() {
        // do nothing.
    }

    /**
     * Cancel and bucket back both bring the bottom menu back, when setupFragments found it.
     */
    @Override
    public void onCancelClick() {
        if (bottomMenuController != null) {
            bottomMenuController.toggleBottomMenu(true);
        }
    }

    @Override
    public void onBucketBackClick() {
        if (bottomMenuController != null) {
            bottomMenuController.toggleBottomMenu(true);
        }
    }

    /**
     * Swaps the grid for the bucket list and does nothing until setupFragments has set all three
     * fragments. The 0 enter animation shows the list at once while the leaving fragment fades out
     * quickly.
     */
    @Override
    public void showBuckets() {
        FragmentActivity activity = (FragmentActivity) getSecureContextForUI();
        if (activity == null || imageFragment == null || bucketFragment == null || cameraFragment == null) {
            return;
        }
        FragmentManager fragmentManager =
                activity.getSupportFragmentManager();
        FragmentTransaction ft =
                fragmentManager.beginTransaction();
        ft.setCustomAnimations(0, R.anim.fade_out_quick)
                .hide(imageFragment)
                .show(bucketFragment)
                .hide(cameraFragment).commitAllowingStateLoss();
    }

    /**
     * Points the grid at the chosen bucket before swapping back, so the grid appears with the new
     * bucket; a null bucket is ignored.
     */
    @Override
    public void onBucketSelected(BucketInfo bucketInfo) {

        FragmentActivity activity = (FragmentActivity) getSecureContextForUI();
        if (activity == null || imageFragment == null || bucketFragment == null || bucketInfo == null
                || cameraFragment == null) {
            return;
        }
        imageFragment.setImageBucket(bucketInfo);
        final FragmentManager fragmentManager =
                activity.getSupportFragmentManager();
        FragmentTransaction ft =
                fragmentManager.beginTransaction();
        ft.setCustomAnimations(0, R.anim.fade_out_quick);
        ft.show(imageFragment)
                .hide(bucketFragment)
                .hide(cameraFragment);

        ft.commitAllowingStateLoss();
    }

    /**
     * The dialog is made once and then reused. Back can cancel it, but a touch outside cannot.
     * Nothing is shown once the activity is gone.
     */
    public void showLoading() {
        FragmentActivity activity = ((FragmentActivity) getSecureContextForUI());
        if (activity != null) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity);
                loadingDialog.setCancelable(true);
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        }
    }

    /**
     * Does nothing if showLoading never created the dialog.
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Uses Fragment.isVisible, which needs the fragment added, attached and not hidden; false
     * before setupFragments.
     */
    public boolean isImageFragmentVisible() {
        return imageFragment != null && imageFragment.isVisible();
    }

    public boolean isBucketFragmentVisible() {
        return bucketFragment != null && bucketFragment.isVisible();
    }
}
