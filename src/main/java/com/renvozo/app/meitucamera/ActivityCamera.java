/*
 * Hosts the camera screen: it creates or restores the camera, top-menu and three filter-panel
 * fragments, wires them to the bottom menu and layout adjuster, and takes the shutter-button
 * callbacks. Permission handling runs as tasks posted to one main-thread Handler: a missing
 * permission starts a request, and the result is timed. A refusal shows a dialog that either asks
 * again or opens the app settings. Sticker, face-tune and video-section actions go to the camera
 * fragment's effect controller and the top menu, while recordMode and videoSectionIds track
 * recording. releaseCamera frees the bottom menu, the layout adjuster and the dialog, and drops
 * every pending task.
 */
package com.renvozo.app.meitucamera;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.renvozo.app.meitucamera.controller.album.AlbumController;
import com.renvozo.app.meitucamera.controller.album.ArStickerController;
import com.renvozo.app.meitucamera.controller.album.BottomMenuController;
import com.renvozo.app.meitucamera.controller.album.CountdownController;
import com.renvozo.app.meitucamera.controller.album.TakePictureController;
import com.renvozo.app.meitucamera.event.TriggerEvent;
import com.renvozo.app.meitucamera.widget.CameraActionButton;
import com.renvozo.app.meitucamera.widget.CameraLayoutAdjuster;
import com.renvozo.app.meitucamera.widget.EffectMenuController;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog;
import com.renvozo.library.uxkit.context.PermissionCompatActivity;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.library.uxkit.util.hud.DefaultUIControllerManager;
import com.renvozo.library.uxkit.util.hud.UIControllerManager;
import com.renvozo.library.uxkit.util.hud.UiWrapper;
import com.renvozo.library.uxkit.util.hud.toast.AnimatedTipView;
import com.renvozo.meitupic.camera.CameraIntentExtra;
import com.renvozo.meitupic.camera.CameraSession;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机界面：预览与拍照（CameraFragment）、顶部菜单、滤镜美颜/贴纸面板、底部菜单和相机内相册
 */
public class ActivityCamera extends BaseActivity implements CentralController, UIControllerManager,
        CameraActionButton.CameraButtonListener {

    /**
     * 遮罩类控件，相册打开时显示
     */
    public interface OverlayController {
        void refresh();

        void show();

        void hide();
    }

    /** 各段视频所用贴纸 */
    public final List<Long> videoSectionIds = new ArrayList<>();

    /**
     * Created with the activity on the main thread. Every posted task and the countdown tick run
     * through it, and releaseCamera removes whatever is still pending.
     */
    private final Handler uiHandler = new Handler();
    private UIControllerManager controllerManager;
    /**
     * Never null after onCreate: a missing extra, or one of another type, falls back to the
     * default.
     */
    private CameraIntentExtra cameraIntentExtra;

    /**
     * These fragment references are set either by creating the fragments or, after recreation, by
     * looking them up by tag.
     */
    private CameraFragment cameraFragment;
    private EffectPopupController topMenuFragment;
    private CameraEffectFragment effectFragment;
    private StickerSelectorFragment stickerFragment;
    private AROperateSelectorFragment arOperateFragment;

    private AnimatedTipView promptView;
    private CameraLayoutAdjuster layoutAdjuster;
    private EffectMenuController menuController;
    private AlbumController albumController;
    private BottomMenuController bottomMenuController;

    /** 相机所需权限：拍照与保存照片 */
    static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Marks this screen's permission requests; results with any other code go to the superclass.
     */
    static final int REQUEST_CODE_CAMERA_PERMISSIONS = 2;
    /** 比这更快的拒绝是系统没有询问就拒绝了（用户选过不再询问） */
    private static final long SYSTEM_REFUSAL_MILLIS = 500;

    /** 权限请求发出的时间（SystemClock.uptimeMillis） */
    private long permissionRequestTime;
    /**
     * Uptime when the permission result arrived; compared with permissionRequestTime to tell a
     * system auto-refusal from a user answer.
     */
    private long permissionRefusalTime;
    /**
     * Built on the first refusal and reused afterwards; releaseCamera dismisses and clears it.
     */
    private Dialog permissionDialog;
    /** 倒计时中每秒缩放一次拍照按钮 */
    private Runnable countdownTick;

    /** 0 拍照，1 录制中，2 录制暂停 */
    private int recordMode = 0;
    /**
     * True while the face-tune slider is in phase 0 or 2; cleared by phase 1 or by the stop
     * callback.
     */
    private boolean faceTuneActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Parcelable extra = getIntent().getParcelableExtra("CameraIntentExtra");
        cameraIntentExtra = extra instanceof CameraIntentExtra ? (CameraIntentExtra) extra : CameraIntentExtra.createDefault();

        setContentView(R.layout.meitu_camera__activity_camera);
        controllerManager = new DefaultUIControllerManager(this);
        promptView = new AnimatedTipView(this, R.id.state_prompt, true);
        layoutAdjuster = new CameraLayoutAdjuster(this);
        menuController = new EffectMenuController(this);
        albumController = new AlbumController(this);
        UiWrapper wrapper = new UiWrapper("ActivityCamera").wrapUi(R.layout.meitu_camera__activity_camera,
                findViewById(R.id.camera_root), true);
        // 没有录像组件，只提供拍照与相册
        bottomMenuController = new BottomMenuController(this, wrapper, cameraIntentExtra.cameraType,
                true, shouldReturnResult(), cameraIntentExtra.cameraMode);
        bottomMenuController.refresh();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager re-adds the saved fragments itself, so adding new
        // ones would duplicate them. They are created only on a fresh start and are otherwise
        // found by tag.
        if (savedInstanceState == null) {
            effectFragment = CameraEffectFragment.newInstance(false, cameraIntentExtra.variant, 0);
            stickerFragment = new StickerSelectorFragment();
            stickerFragment.setArguments(materialArguments());
            arOperateFragment = new AROperateSelectorFragment();
            arOperateFragment.setArguments(materialArguments());
            cameraFragment = CameraFragment.newInstance(cameraIntentExtra);
            topMenuFragment = EffectPopupController.newInstance(cameraIntentExtra.variant, !isForcedBeauty());
            // The three panels share one container and start hidden, so switching panels only
            // toggles visibility; the camera and the top menu get their own containers.
            FragmentTransaction transaction = fragmentManager.beginTransaction()
                    .add(R.id.fl_container_filter, effectFragment, "FragmentCameraEffect").hide(effectFragment)
                    .add(R.id.fl_container_filter, stickerFragment, "FragmentARStickerSelector").hide(stickerFragment)
                    .add(R.id.fl_container_filter, arOperateFragment, "FragmentAROperateSelector").hide(arOperateFragment)
                    .add(R.id.fl_container_camera, cameraFragment, "FragmentCamera")
                    .add(R.id.fl_container_top_menu, topMenuFragment, "FragmentTopMenu");
            // commitNow executes the transaction before onCreate continues, not on a later pass as
            // commit would.
            transaction.commitNow();
        } else {
            effectFragment = (CameraEffectFragment) fragmentManager.findFragmentByTag("FragmentCameraEffect");
            stickerFragment = (StickerSelectorFragment) fragmentManager.findFragmentByTag("FragmentARStickerSelector");
            arOperateFragment = (AROperateSelectorFragment) fragmentManager.findFragmentByTag("FragmentAROperateSelector");
            cameraFragment = (CameraFragment) fragmentManager.findFragmentByTag("FragmentCamera");
            topMenuFragment = (EffectPopupController) fragmentManager.findFragmentByTag("FragmentTopMenu");
            // Pairs with saveState in onSaveInstanceState.
            bottomMenuController.restoreState(savedInstanceState);
        }
        // Runs in both branches because this link is a plain reference that recreation does not
        // keep.
        arOperateFragment.setController(bottomMenuController);
        layoutAdjuster.setLayoutListener(cameraFragment);
        // Posted, so it runs only after onCreate and the current main-thread message finish.
        uiHandler.post(CameraInitTask.create(this));
        // Needed for onEventMainThread; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * 触摸预览（CameraFragment 发出）时收起展开的面板
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TriggerEvent event) {
        menuController.dismissMenus();
    }

    /**
     * 相机初始化：缺少相机或存储权限时先申请，相机在授权后重新打开
     */
    static void initCamera(ActivityCamera activity) {
        // Stops at the first missing permission and posts one request for the whole list; for
        // example, CAMERA granted but storage denied still requests both. When all are granted,
        // nothing happens.
        for (String permission : CAMERA_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                activity.uiHandler.post(PermissionRequestTask.create(activity, CAMERA_PERMISSIONS, SystemClock.uptimeMillis()));
                return;
            }
        }
    }

    /**
     * 申请权限，记下申请的时间
     */
    static void requestCameraPermissions(ActivityCamera activity, String[] permissions, long timeMillis) {
        // The request is posted, so the screen may already be closing by the time it runs.
        if (activity.isFinishing()) {
            return;
        }
        // Stored here so onCameraDialogClick can compare it with the time the result arrived.
        activity.permissionRequestTime = timeMillis;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_CAMERA_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_CAMERA_PERMISSIONS) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Taken before posting, so the measured gap does not include the post delay.
        permissionRefusalTime = SystemClock.uptimeMillis();
        uiHandler.post(CameraPermissionTask.create(this, requestCode, permissions));
    }

    /**
     * 授权后重新打开相机；相机权限被拒绝时显示相机自己的权限对话框
     */
    static void handlePermissionResult(ActivityCamera activity, int requestCode, String[] permissions) {
        if (requestCode != REQUEST_CODE_CAMERA_PERMISSIONS || activity.isFinishing()) {
            return;
        }
        // Only the camera permission decides; a denied storage permission on its own still reopens
        // the camera.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            CameraRestartTask.create(activity).run();
            return;
        }
        if (activity.permissionDialog == null) {
            DialogInterface.OnClickListener listener = CameraDialogClickListener.create(activity);
            activity.permissionDialog = new CommonAlertDialog.AlertDialogBuilder(activity)
                    .setTitle(R.string.meitu_camera__selfie_set_permission)
                    .setMessage(R.string.meitu_camera__selfie_set_permission_tip1_2)
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton(R.string.meitu_camera__common_ok, listener)
                    .setNegativeButton(R.string.meitu_camera__close, listener)
                    .create(2);
        }
        // Avoids showing it a second time when a new result arrives while the dialog is already
        // up.
        if (!activity.permissionDialog.isShowing()) {
            activity.permissionDialog.show();
        }
    }

    /**
     * 权限对话框：确定再次申请（系统已不再询问时打开本应用的设置页），关闭则离开相机
     */
    static void onCameraDialogClick(ActivityCamera activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // A gap under 500 ms means the system answered without asking. For example, a request
            // at 10,000 and a result at 10,200 give 200 and open settings; a result at 12,000
            // gives 2,000 and asks again.
            if (activity.permissionRefusalTime - activity.permissionRequestTime < SYSTEM_REFUSAL_MILLIS) {
                PermissionCompatActivity.openAppSettings(activity);
            } else {
                activity.uiHandler.post(PermissionRequestTask.create(activity, CAMERA_PERMISSIONS, SystemClock.uptimeMillis()));
            }
        } else {
            // The negative button closes the camera screen.
            activity.finish();
        }
    }

    /**
     * 重新打开相机（授权之后），并把当前贴纸加到新的预览上
     */
    static void restartCamera(ActivityCamera activity) {
        // With no camera fragment or no camera yet, there is nothing to reopen.
        MTCamera camera = activity.cameraFragment != null ? activity.cameraFragment.getCamera() : null;
        if (camera == null) {
            return;
        }
        camera.e();
        camera.b();
        ArStickerController controller = activity.cameraFragment.getEffectController();
        // The current sticker is re-applied in a posted task, after the calls above have returned.
        if (controller != null && controller.getSticker() != null) {
            activity.uiHandler.post(StickerRefreshRunnable.create(activity, controller.getSticker()));
        }
    }

    /**
     * 相机界面在前台（开始、恢复）或离开前台（暂停）
     */
    static void updateCameraState(ActivityCamera activity) {
        // Active only while neither paused nor finishing, so one call serves start, resume and
        // pause.
        CameraSession.getInstance().setActive(!activity.isPaused() && !activity.isFinishing());
    }

    private Bundle materialArguments() {
        Bundle args = new Bundle();
        args.putLong("long_arg_key_involved_sub_module", SubModule.CAMERA_STICKER.getSubModuleId());
        // 贴纸面板只有素材列表，没有子分类列表
        args.putBoolean("boolean_arg_key_has_subcategory_list_ui", false);
        return args;
    }

    /**
     * CameraFragment 创建完各 Controller 后回调
     */
    public void onControllersReady() {
        CameraActionButton button = getTakePhotoButton();
        // The shutter button can be missing from the layout, so the listener is attached only when
        // the button is found.
        if (button != null) {
            button.setCameraButtonListener(this);
        }
        if (cameraFragment != null) {
            cameraFragment.bindRecordButton();
        }
        // The album fragments are set up only after the camera controllers exist.
        albumController.setupFragments();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The lifecycle tasks here and in onResume and onPause run synchronously rather than
        // posted, so their effect is in place when the method returns.
        CameraStartTask.create(this).run();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CameraResumeTask.create(this).run();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CameraPauseTask.create(this).run();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by restoreState in onCreate when the activity is recreated.
        bottomMenuController.saveState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
        CameraReleaseRunnable.create(this).run();
    }

    /**
     * 相机界面关闭：释放底部菜单、布局调整、权限对话框和未执行的任务
     */
    void releaseCamera() {
        bottomMenuController.destroy();
        layoutAdjuster.destroy();
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        permissionDialog = null;
        // Drops every pending post, including the countdown tick and queued permission tasks, so
        // none of them runs on a closed screen.
        uiHandler.removeCallbacksAndMessages(null);
        CameraSession.getInstance().setActive(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 500 and 501 belong to the in-camera album. Code 101 with RESULT_OK forwards the
        // result and closes the screen; a cancelled 101 or any other code leaves the camera open.
        if (requestCode == 500 || requestCode == 501) {
            albumController.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            // 后期处理把照片交还给启动相机的界面
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the first thing that is open, in order: top-menu popup, effect menus, then
        // the album. Only when none is open does the activity handle back itself.
        if (topMenuFragment != null && topMenuFragment.dismissPopup()) {
            return;
        }
        if (menuController.dismissMenus()) {
            return;
        }
        if (albumController.isAlbumShown()) {
            // Leaves the album by selecting mode 1 on the bottom menu, instead of closing the
            // screen.
            bottomMenuController.selectMode(1);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Same as pressing back, so it follows the order in onBackPressed.
     */
    public void handleBack() {
        onBackPressed();
    }

    public void handleBackPressed() {
        onBackPressed();
    }

    /* ---------- 拍照按钮 ---------- */

    @Override
    public void onCapturePhoto() {
        if (cameraFragment != null) {
            // The picture is requested first; with a non-zero delay setting, the button pulse then
            // runs alongside the countdown.
            cameraFragment.takePicture();
            if (CameraPrefs.delayPhotographPref.getIntValue() != 0) {
                if (countdownTick == null) {
                    countdownTick = CameraTickTask.create(this);
                }
                // Removing before posting keeps a single tick chain; tapping again during a
                // countdown restarts it rather than adding a second one.
                uiHandler.removeCallbacks(countdownTick);
                uiHandler.post(countdownTick);
            }
        }
    }

    /**
     * 倒计时每一秒：拍照按钮放大再复原，倒计时结束后停止
     */
    void startScaleAnimation() {
        CountdownController countdown = getCountdownController();
        CameraActionButton button = getTakePhotoButton();
        // This is how the tick chain ends: once the countdown stops, no further tick is posted.
        if (countdown == null || !countdown.isCountingDown() || button == null || isFinishing()) {
            return;
        }
        // One pulse 1 → 1.15 → 1 over 300 ms, with the next tick 1000 ms later, gives one pulse
        // per second.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 1.15f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(CameraAnimatorListener.create(this));
        animator.start();
        uiHandler.postDelayed(countdownTick, 1000);
    }

    void updateShutterScale(ValueAnimator animator) {
        CameraActionButton button = getTakePhotoButton();
        if (button != null) {
            // The animator was built with ofFloat, so the value is a Float.
            float scale = (Float) animator.getAnimatedValue();
            button.setScaleX(scale);
            button.setScaleY(scale);
        }
    }

    @Override
    public boolean onZoom(float value) {
        // 设备不支持变焦
        return false;
    }

    @Override
    public void onCaptureVideoStart() {
        if (cameraFragment != null) {
            cameraFragment.startVideo(System.currentTimeMillis());
        }
        // recordMode and the top menu's mode use the same numbers: 1 while recording, 2 after a
        // stop.
        recordMode = 1;
        if (topMenuFragment != null) {
            topMenuFragment.setMode(1);
            topMenuFragment.startRecording();
        }
    }

    @Override
    public void onCaptureVideoStop() {
        if (cameraFragment != null) {
            cameraFragment.stopVideo();
        }
        recordMode = 2;
        if (topMenuFragment != null) {
            topMenuFragment.setMode(2);
        }
    }

    @Override
    public void onLongPressStart() {
    }

    @Override
    public CountdownController getCountdownController() {
        // Null when the camera fragment is missing; startScaleAnimation checks for that.
        return cameraFragment != null ? cameraFragment.getTimerController() : null;
    }

    /* ---------- 拍摄前后 ---------- */

    public void onBeforeCapture() {
        if (topMenuFragment != null) {
            topMenuFragment.dismissPopup();
        }
    }

    public void setCaptureControlsEnabled(boolean enabled) {
        CameraActionButton button = getTakePhotoButton();
        if (button != null) {
            // Touches are intercepted while controls are disabled, so the flag is inverted here.
            button.setInterceptTouchEvent(!enabled);
        }
    }

    public void captureZoomState() {
        if (topMenuFragment != null) {
            topMenuFragment.dismissPopup();
        }
    }

    public void setFrontFacing(boolean front) {
        // The fill-light overlay is hidden only when switching to the back camera; switching to
        // the front leaves it as it is.
        if (!front) {
            clearFlashEffect();
        }
    }

    public void showPrompt(int resId, long duration) {
        promptView.show(resId, duration);
    }

    public void showStateToast(int resId) {
        promptView.show(resId);
    }

    /**
     * 前置补光：以补光灯控件的透明度表示亮度
     */
    public void setFrontFlashBrightness(float brightness) {
        // Alpha runs from 0 to 1, so a brightness of 0.5 shows the overlay at half opacity.
        View lamp = findViewById(R.id.complementary_lamp_view);
        if (lamp != null) {
            lamp.setAlpha(brightness);
            lamp.setVisibility(View.VISIBLE);
        }
    }

    public void clearFlashEffect() {
        View lamp = findViewById(R.id.complementary_lamp_view);
        if (lamp != null) {
            lamp.setVisibility(View.GONE);
        }
    }

    /* ---------- 状态 ---------- */

    public boolean isBusy() {
        // Same as isPaused.
        return isPaused();
    }

    /**
     * 0 取景，1 相册打开
     */
    public int getUiState() {
        return albumController != null && albumController.isAlbumShown() ? 1 : 0;
    }

    public boolean isCaptureReady() {
        return !isPaused() && cameraFragment != null && cameraFragment.isResumed();
    }

    public boolean isPanelShowing() {
        return menuController.isAnyMenuVisible();
    }

    public boolean isFragmentSwitcherShowing() {
        return menuController.isAnyMenuVisible();
    }

    /**
     * 强制美颜只属于影集（云特效）拍照：美颜固定为 3 级，保存走云特效流程（sequence 2），
     * 相册以云特效入口（FromTo 7）打开。首页等普通入口（相机类型 1、2）都不是。
     */
    public boolean isForcedBeauty() {
        return isAlbumMode();
    }

    public boolean isFlashAllowed() {
        // Flash is allowed only in the viewfinder state, not while the album is open.
        return getUiState() == 0;
    }

    public boolean isFromAlbum() {
        return getIntent().getBooleanExtra("key_take_photo_in_album", false);
    }

    public boolean isFromOther() {
        return getIntent().getBooleanExtra("key_from_other_to_camera", false);
    }

    public boolean isFromPartner() {
        // getCallingPackage is null unless the screen was started for a result, so a plain start
        // always gives false here.
        return getCallingPackage() != null && !getCallingPackage().equals(getPackageName());
    }

    /**
     * 被其他界面以 startActivityForResult 启动时，照片交还给它
     */
    public boolean shouldReturnResult() {
        return getCallingActivity() != null;
    }

    public boolean shouldForwardResult() {
        return shouldReturnResult();
    }

    public boolean isCaptureForResult() {
        return shouldReturnResult();
    }

    public boolean isRecordForResult() {
        // Also requires cameraMode 0.
        return shouldReturnResult() && cameraIntentExtra.cameraMode == 0;
    }

    public boolean isEmbeddedCall() {
        return isFromOther();
    }

    public boolean isQuickEditMode() {
        return isFromOther();
    }

    /**
     * 影集（云特效）模式：启动参数 cameraMode 为 2。此时底部只留相册入口，不显示滤镜与贴纸。
     */
    public boolean isAlbumMode() {
        return cameraIntentExtra.cameraMode == 2;
    }

    public int getSource() {
        // 0 when the extra is absent.
        return getIntent().getIntExtra("CAMERA_TYPE", 0);
    }

    /**
     * 后期处理的编辑模式
     */
    public int getMode() {
        return cameraIntentExtra.mode;
    }

    public CameraIntentExtra getIntentExtra() {
        return cameraIntentExtra;
    }

    public CameraIntentExtra getCameraIntentExtra() {
        return cameraIntentExtra;
    }

    public long getSelectedMagazineId() {
        // Integer.MIN_VALUE, widened to long, marks a missing extra.
        return getIntent().getLongExtra("intent_extra_selected_magazine_id", Integer.MIN_VALUE);
    }

    public String getSelectedMagazineTitle() {
        return getIntent().getStringExtra("intent_extra_selected_magazine_title");
    }

    /**
     * These two methods are aliases of the magazine id and title getters.
     */
    public long getProcessRequest() {
        return getSelectedMagazineId();
    }

    public String getProcessOptions() {
        return getSelectedMagazineTitle();
    }

    public boolean isSubModuleActive(SubModule subModule) {
        ArStickerController controller = cameraFragment != null ? cameraFragment.getEffectController() : null;
        if (controller == null) {
            return false;
        }
        // Only the sticker and filter sub-modules are tracked; any other sub-module, or a missing
        // controller, gives false.
        if (subModule == SubModule.CAMERA_STICKER) {
            return controller.getSticker() != null;
        } else if (subModule == SubModule.CAMERA_FILTER) {
            return controller.getFilter() != null;
        }
        return false;
    }

    /* ---------- 子界面 ---------- */

    public CameraActionButton getTakePhotoButton() {
        // Null when the layout has no shutter button; callers check for that.
        return (CameraActionButton) findViewById(R.id.btn_take_photo);
    }

    public BottomMenuController getCameraModeController() {
        return bottomMenuController;
    }

    public CameraFragment getCameraFragment() {
        return cameraFragment;
    }

    public CameraEffectFragment getCameraEffectFragment() {
        return effectFragment;
    }

    public CameraEffectFragment getEffectFragment() {
        return effectFragment;
    }

    public StickerSelectorFragment getStickerFragment() {
        return stickerFragment;
    }

    public AROperateSelectorFragment getArOperateFragment() {
        return arOperateFragment;
    }

    /**
     * Shows the red dot on the bottom menu's AR-operate button. The AR-operate panel calls it on
     * the UI thread when its category reports new materials; opening the panel clears the dot
     * again (BottomMenuController).
     */
    public void showArOperateNewBadge() {
        View badge = findViewById(R.id.ar_operate_has_new);
        if (badge != null) {
            badge.setVisibility(View.VISIBLE);
        }
    }

    public EffectMenuController getFragmentSwitcher() {
        return menuController;
    }

    public OverlayController getOverlayController() {
        // Always null, so callers must handle a missing overlay.
        return null;
    }

    public void showFragment(String tag, boolean animation) {
        // Skips the switch when the tag is already the visible menu; tag must not be null.
        // switchFragment below switches without this check.
        if (!tag.equals(menuController.getVisibleMenuTag())) {
            menuController.switchMenu(tag, animation, true);
        }
    }

    public void switchFragment(String tag, boolean animation) {
        menuController.switchMenu(tag, animation, true);
    }

    /**
     * 画面比例改变后刷新各界面
     */
    public void refreshFragmentsState() {
        // Layout first, then the bottom-menu reset and icon colors, then the effect panel's theme.
        layoutAdjuster.updateLayout();
        bottomMenuController.reset();
        bottomMenuController.updateIconColors();
        // The effect panel's view may not be created yet; its theme is then left alone.
        if (effectFragment != null && effectFragment.getView() != null) {
            effectFragment.applyThemeColors();
        }
    }

    public void setViewHeight(View view, int height) {
        if (view != null) {
            // The view must already have layout params, for example from its parent.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    public void setTipVisible(boolean visible) {
        // Passing false does nothing; tips are never hidden here.
        if (visible) {
            bottomMenuController.showBeautyTips();
        }
    }

    public void updateStickerNewCount() {
        View dot = findViewById(R.id.sticker_has_new);
        if (dot != null) {
            dot.setVisibility(View.VISIBLE);
        }
    }

    /* ---------- 贴纸与美型 ---------- */

    /**
     * 贴纸面板选中贴纸（空为“无贴纸”）；AR 互动面板选中或取消它的贴纸
     */
    public void applySticker(CameraSticker sticker, Category category) {
        ArStickerController controller = cameraFragment != null ? cameraFragment.getEffectController() : null;
        if (controller == null) {
            return;
        }
        // Four cases: a sticker from the AR-operate panel or from the sticker panel, or null from
        // either panel, which then acts on the sticker currently applied.
        boolean arOperate = category == Category.CAMERA_AR_OPERATE_STICKER;
        if (sticker != null) {
            // runOnUiThread runs the task at once when already on the main thread and posts it
            // otherwise.
            runOnUiThread(arOperate ? CameraStickerTask.create(this, sticker) : StickerApplyRunnable.create(this, sticker));
        } else {
            CameraSticker current = controller.getSticker();
            runOnUiThread(arOperate ? StickerRemoveRunnable.create(this, current) : StickerClearRunnable.create(this, current));
        }
    }

    /**
     * Static entry used by task classes; it forwards to the instance method.
     */
    static void applyStickerSelection(ActivityCamera activity, CameraSticker sticker) {
        activity.applyStickerSelection(sticker);
    }

    /**
     * 贴纸加到预览上，然后显示它的前置补光
     */
    void applyStickerSelection(CameraSticker sticker) {
        ArStickerController controller = cameraFragment != null ? cameraFragment.getEffectController() : null;
        if (controller != null) {
            // Both tasks run synchronously, in this order: apply the sticker, then its fill light.
            ControllerStickerApplyRunnable.create(this, controller, true, sticker).run();
            StickerShowRunnable.create(this, sticker).run();
        }
    }

    void applyStickerForController(ArStickerController controller, boolean applyZoomNow, CameraSticker sticker) {
        controller.applySticker(sticker, null, applyZoomNow);
    }

    /**
     * 贴纸需要前置补光且补光打开时，补光灯按贴纸的亮度亮起
     */
    void showSticker(CameraSticker sticker) {
        // All three must hold: a sticker, fill light enabled for its inner AR index, and the lamp
        // setting on; otherwise the lamp stays as it is.
        if (sticker != null && sticker.isFrontFlashEnable(sticker.getInnerARIndex()) && TakePictureController.isLampEnabled()) {
            setFrontFlashBrightness(sticker.getFrontFlashBrightness(sticker.getInnerARIndex()));
        }
    }

    /**
     * “无贴纸”：去掉预览上的贴纸
     */
    void clearSticker(CameraSticker sticker) {
        ArStickerController controller = cameraFragment != null ? cameraFragment.getEffectController() : null;
        // Identity check: only the sticker currently applied is removed, so clearing a stale one
        // that has since been replaced does nothing.
        if (controller != null && sticker != null && sticker == controller.getSticker()) {
            ControllerStickerApplyRunnable.create(this, controller, true, null).run();
            clearFlashEffect();
        }
    }

    /**
     * AR 互动面板取消它的贴纸：贴纸从预览上移除
     */
    void removeSticker(CameraSticker sticker) {
        // Same effect as clearSticker.
        clearSticker(sticker);
    }

    /**
     * @param phase 0 拖动中，1 停止拖动，2 开始拖动
     */
    public void onFaceTuneProgress(SeekBar seekBar, int progress, int phase) {
        // Phases 0 and 2 set the flag and phase 1 clears it; progress 0–100 maps to 0–1, so 50
        // becomes 0.5.
        faceTuneActive = phase != 1;
        ArStickerController controller = cameraFragment != null ? cameraFragment.getEffectController() : null;
        if (controller != null) {
            controller.applyIntensity(progress / 100f);
        }
    }

    public void onFaceTuneStop(SeekBar seekBar, int progress, int phase) {
        faceTuneActive = false;
        ArStickerController controller = cameraFragment != null ? cameraFragment.getEffectController() : null;
        if (controller != null) {
            // Same scaling as onFaceTuneProgress, but it calls applyWildIntensity and always
            // clears the flag.
            controller.applyWildIntensity(progress / 100f);
        }
    }

    public boolean isFaceTuneActive() {
        return faceTuneActive;
    }

    /* ---------- 视频 ---------- */

    public int getCurrentMode() {
        return recordMode;
    }

    public int getSectionCount() {
        // 0 when the top menu or its video bar is missing.
        return topMenuFragment != null && topMenuFragment.getVideoBar() != null
                ? topMenuFragment.getVideoBar().getCurrentVideoSectionCount() : 0;
    }

    public boolean hasVideoSegments() {
        return getSectionCount() > 0;
    }

    /**
     * 录制中底部菜单置灰，暂停时可用
     */
    public void setRecordEnabled(boolean enabled) {
        // Enabled gives state 2 and disabled gives state 1; reset sets state 0.
        bottomMenuController.setState(enabled ? 2 : 1);
    }

    public void deleteLastVideoSegment() {
        if (topMenuFragment != null) {
            topMenuFragment.undoLastSection();
        }
        // The last section id is dropped only if one exists, so an extra undo on an empty list is
        // ignored.
        if (!videoSectionIds.isEmpty()) {
            videoSectionIds.remove(videoSectionIds.size() - 1);
        }
    }

    public void endRecord() {
        if (topMenuFragment != null) {
            topMenuFragment.finishRecording();
        }
        // The reset task is posted, so it runs after finishRecording and the current message.
        uiHandler.post(CameraResetRunnable.create(this));
    }

    public void confirmVideo() {
        endRecord();
    }

    public void reset() {
        // Returns to photo mode 0 with no section ids and the bottom menu at state 0.
        recordMode = 0;
        videoSectionIds.clear();
        if (topMenuFragment != null) {
            topMenuFragment.reset();
        }
        bottomMenuController.setState(0);
    }

    /* ---------- CentralController / UIControllerManager ---------- */

    @Override
    public Handler getUiHandler() {
        return uiHandler;
    }

    @Override
    public void notifyStatus(boolean busy, String msg) {
    }

    @Override
    public void waitFor(long milliseconds) {
    }

    @Override
    public void setInteractive(boolean interactive) {
        // Maps to the shutter button's touch interception.
        setCaptureControlsEnabled(interactive);
    }

    @Override
    public AbsUIController findController(String uniqueTag) {
        // Until onCreate sets the manager, lookups give null and registrations are dropped.
        return controllerManager != null ? controllerManager.findController(uniqueTag) : null;
    }

    @Override
    public void registerController(AbsUIController controller) {
        if (controllerManager != null) {
            controllerManager.registerController(controller);
        }
    }
}
