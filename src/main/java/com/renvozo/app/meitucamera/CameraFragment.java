/*
 * Runs the camera screen's preview and capture. onCreate builds an MTCamera with focus,
 * orientation, preview, filter, beauty, optional segmentation and AR components, and the
 * fragment's lifecycle callbacks are forwarded to it. onCreateView then builds the UI controllers,
 * which share the preview manager and renderers made earlier, so onCreate must run first. A
 * capture passes isCaptureAllowed, an optional countdown and capturePhoto. PreviewCallback or
 * PictureCallback then receives the image, builds a PostProcessIntentExtra and starts
 * ActivityPicturePostProcess. The volatile pictureInProgress flag is shared by all of these:
 * startPreview sets it, and result, failure, camera-error and onResume paths clear it.
 */
package com.renvozo.app.meitucamera;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.analytics.EventReporter;
import com.renvozo.app.meitucamera.controller.album.ArStickerController;
import com.renvozo.app.meitucamera.controller.album.CountdownController;
import com.renvozo.app.meitucamera.controller.album.TakePictureController;
import com.renvozo.app.meitucamera.controller.album.TopLayoutController;
import com.renvozo.app.meitucamera.controller.picturepreview.PicturePreProcessController;
import com.renvozo.app.meitucamera.controller.recording.VideoRecordController;
import com.renvozo.app.meitucamera.event.NoticeEvent;
import com.renvozo.app.meitucamera.event.CameraEvent;
import com.renvozo.app.meitucamera.event.TriggerEvent;
import com.renvozo.app.meitucamera.event.IntValueEvent;
import com.renvozo.app.meitucamera.event.PositionEvent;
import com.renvozo.app.meitucamera.event.TextEvent;
import com.renvozo.app.meitucamera.parcelable.PostProcessIntentExtra;
import com.renvozo.app.meitucamera.settings.SettingState;
import com.renvozo.app.meitucamera.statistics.CameraStatEvents;
import com.renvozo.app.meitucamera.util.DeviceHelper;
import com.renvozo.app.meitucamera.util.FpsStatistics;
import com.renvozo.app.meitucamera.widget.CameraActionButton;
import com.renvozo.app.meitucamera.widget.CameraLayoutAdjuster;
import com.renvozo.app.meitucamera.widget.FocusView;
import com.renvozo.app.meitucamera.widget.OrientationRotator;
import com.renvozo.app.meitucamera.widget.PermissionDialog;
import com.renvozo.app.meitucamera.widget.ScrollDirectionDetector;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.camera.CameraConfig;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.OrientationComponent;
import com.renvozo.library.camera.component.ar.ArComponent;
import com.renvozo.library.camera.component.effectrenderer.BeautyRenderer;
import com.renvozo.library.camera.component.effectrenderer.MTFilterRendererProxy;
import com.renvozo.library.camera.component.focusmanager.MTCameraFocusManager;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.segment.detector.SegmentDetector;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.uxkit.util.hud.UiWrapper;
import com.renvozo.library.uxkit.util.preference.Option;
import com.renvozo.meitupic.camera.CameraIntentExtra;
import com.renvozo.meitupic.camera.CameraSession;
import com.renvozo.meitupic.camera.CameraStateHolder;
import com.renvozo.meitupic.camera.settings.CameraPicSettings;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.meitupic.camera.settings.SkinCareSettings;
import com.renvozo.meitupic.cloudfilter.CloudFilterAnalytics;
import com.renvozo.meitupic.framework.abtest.AbTestManager;
import com.renvozo.meitupic.framework.abtest.AbTestVariants;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;
import com.renvozo.meitupic.materialcenter.core.utils.FeatureSupport;
import com.renvozo.meitupic.materialcenter.module.ModuleEnum;
import com.renvozo.meitupic.materialcenter.module.ModuleManager;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.render.MTBeautyRender;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives layout changes, which re-apply the saved photo ratio to the camera, and preference
 * changes, which are listened for in onCreate and update beauty or touch capture.
 */
public class CameraFragment extends CameraBaseFragment implements CameraLayoutAdjuster.LayoutChangeListener, Option.OptionListener {
    /**
     * Static, so it is shared by every instance. onCreate empties it and removePendingParams drops
     * a single key.
     */
    public static HashMap<String, HashMap<String, String>> sPendingParams = new HashMap<>();
    /**
     * Set in onAttach and onViewCreated and cleared in onDetach, so every use checks for null
     * first.
     */
    ActivityCamera activity;
    private MTCamera camera;
    private MTCamera.CameraInfo cameraInfo;
    private FocusView focusView;
    /**
     * Views added in onCreateView are handed to this rotator. It is also the orientation source
     * for gestureHelper, and onCreate and onDestroy register and unregister it.
     */
    private final OrientationRotator viewHolder = new OrientationRotator();

    /**
     * Detects swipes from TouchListener's scroll callback and passes them to the filter fragment
     * set as its swipe listener in onViewCreated.
     */
    private final ScrollDirectionDetector gestureHelper = new ScrollDirectionDetector();

    private TopLayoutController focusController;
    private CountdownController timerController;
    private TakePictureController permissionController;
    private VideoRecordController captureController;
    private ArStickerController effectController;
    private PicturePreProcessController postProcessController;
    /**
     * The preview size in use. It is chosen by CameraConfigurator and setFrontCameraMode from
     * pictureSize and fallbackSize.
     */
    private MTCamera.PreviewSize previewSize = null;
    private MTCamera.PreviewSize pictureSize = null;
    private MTCamera.PreviewSize fallbackSize = null;

    /**
     * The value 1 is treated as front mode by onFpsUpdated and by the preview-size choice in
     * CameraConfigurator. setFacing overwrites the starting value of 2.
     */
    int facing = 2;
    /**
     * Holds the chosen flash string and an enabled flag. The ringer receiver toggles the flag, and
     * setFlashSuppressed reads both when suppression is lifted.
     */
    private SettingState flashSettings = new SettingState();

    /**
     * Recording rotation passed to startSegment. startVideoNow resets it to 90 before the first
     * segment of a video.
     */
    private int rotation = 90;

    /**
     * Created in onCreate only when AR is supported, so it may be null. It is passed to the camera
     * builder and to effectController.
     */
    private ArComponent ringerController;
    /**
     * Keeps sound and the flashSettings enabled flag in step with the ringer mode. Silent and
     * vibrate turn both off, normal turns both on, and any other mode leaves them as they are.
     * onCreate registers it on the activity and onDestroy unregisters it.
     */
    private BroadcastReceiver ringerModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no AR component there is nothing to mute, and flashSettings is left unchanged
            // as well.
            if (ringerController == null) {
                return;
            }

            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (am == null) {
                return;
            }

            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                case AudioManager.RINGER_MODE_VIBRATE:
                    flashSettings.setEnabled(false);
                    ringerController.setSoundEnabled(false);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    flashSettings.setEnabled(true);
                    ringerController.setSoundEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };

    private MTFilterRendererProxy filterRenderer;
    private BeautyRenderer beautyRenderer;
    private SegmentDetector segmentDetector;
    private MTCameraPreviewManager previewManager;
    /**
     * Routes each frame-rate sample from the preview manager to onFpsUpdated.
     */
    private MTCameraPreviewManager.FpsListener previewFrameCallback = fps -> onFpsUpdated(fps);
    private MTCameraFocusManager focusManager;
    /**
     * Translates camera state changes into events on the app's own event bus. It also records the
     * camera info, adds the torch flash option when supported, and starts or reports the
     * frame-rate statistics.
     */
    private final MTCamera.StateCallback cameraListener = new MTCamera.StateCallback() {
        @Override
        public void b(MTCamera camera, MTCamera.CameraInfo info) {
            cameraInfo = info;

            com.renvozo.app.meitucamera.event.EventBus.getInstance().dispatch(CameraEvent.AFTER_OPEN_CAMERA);

            // When the opened camera lists TORCH among its flash modes, the torch icon and
            // preference value are added. The loop stops at the first match, and a null list skips
            // the step.
            List<MTCamera.FlashMode> supportModeList = info.h();
            if(supportModeList!=null){
                for(MTCamera.FlashMode flashMode:supportModeList){
                    if(flashMode==MTCamera.FlashMode.TORCH) {
                        EffectPopupController.flashModeIcons.put("torch", R.drawable.meitu_camera__flash_torch);
                        CameraPrefs.flashLightPref.insertValue("torch", 3);
                        break;
                    }
                }
            }

            // 重置帧率计数
            statsRecorder.reset();
        }

        @Override
        protected void c(MTCamera camera, MTCamera.CameraInfo info) {
            com.renvozo.app.meitucamera.event.EventBus.getInstance().dispatch(CameraEvent.AFTER_CLOSE_CAMERA);

            // Reports the frame rates gathered since the matching reset when the camera was
            // opened.
            statsRecorder.report();
        }

        @Override
        protected void a(MTCamera.AspectRatio ratio) {
            com.renvozo.app.meitucamera.event.EventBus.getInstance().dispatch(CameraEvent.AFTER_START_PREVIEW);
            com.renvozo.app.meitucamera.event.EventBus.getInstance().dispatch(CameraEvent.AFTER_CHANGE_RATIO);
            // Both checks are needed because this callback can arrive before onCreateView has
            // built focusView.
            if (focusView != null && camera != null) {
                focusView.setFrontCameraOpen(camera.k());
                focusView.updatePreviewSize();
            }
        }

        @Override
        protected void d(MTCamera camera, MTCamera.CameraInfo info) {

        }

        @Override
        protected void e(MTCamera camera, MTCamera.CameraInfo info) {
            com.renvozo.app.meitucamera.event.EventBus.getInstance().dispatch(CameraEvent.BEFORE_STOP_PREVIEW);
        }

        @Override
        protected void a(MTCamera camera, MTCamera.CameraInfo info) {
            // Only sets front facing here. switchCamera clears it when the facing preference
            // returns to the back camera.
            if (activity != null && info.getFacing().equals(MTCamera.Facing.FRONT)) {
                activity.setFrontFacing(true);
            }
        }

        @Override
        protected void a(MTCamera camera, MTCamera.CameraError error) {
            // On a camera error the filter name is hidden and the capture guard is cleared, so a
            // later shot is not blocked. A NoticeEvent is also posted to the default EventBus.
            showFilterName(false);
            pictureInProgress = false;
            EventBus.getDefault().post(new NoticeEvent());
        }
    };
    /**
     * Set 50 ms after an IntValueEvent, and true only when the event's value is 0. While it is
     * true, the tap-to-capture path in TouchListener does nothing.
     */
    boolean isMainThreadEvent;
    /**
     * Guards against overlapping captures. It is volatile because camera callbacks write it, while
     * the UI thread reads it in isCaptureAllowed.
     */
    volatile public boolean pictureInProgress = false;

    /**
     * 统计相机预览帧率
     */
    FpsStatistics statsRecorder = new FpsStatistics();

    /**
     * 帧率低于14的累计次数
     */
    int lowFpsCount = 0;
    /**
     * Cleared when a touch starts while a panel is showing, and set again by TouchListener's other
     * callback, so a tap that closes a panel does not also take a photo.
     */
    private boolean tapEnabled = true;

    /**
     * Only samples from 1 to 30 fps are counted. On the back camera, while the prompt has not yet
     * been shown and the prompt mode is 1, lowFpsCount acts as a counter that rises on samples
     * below 14 (capped at 7) and falls on the others (floored at 0). For example, six low samples
     * then one good sample give 5, and seven low samples in a row reach 7. The prompt then shows
     * for 3.5 s, is marked as shown and the count resets. Every sample in range is also recorded
     * with facing, effect and recording flags.
     */
    private void onFpsUpdated(long fps) {
        if (fps > 0L && fps <= 30L) {
            boolean frontMode = facing == 1;
            CameraFilter activeFilter = CameraStateHolder.getInstance().wildFilter.value;
            CameraFilter selectedFilter = CameraStateHolder.getInstance().filter.value;
            // An effect counts as off only when there is no wild filter and the selected filter is
            // absent or has index 0.
            boolean noEffect = activeFilter == null && (selectedFilter == null || selectedFilter.getFilterIndex() == 0);
            VideoRecordController recordController = getCaptureController();
            boolean recording = recordController != null && recordController.isRecording();
            if (!frontMode && !CameraPrefs.poorFpsPromptShown.getBooleanValue() && CameraPrefs.fpsPromptMode.getIntValue().intValue() == 1) {
                if (fps < 14L && lowFpsCount < 7) {
                    lowFpsCount++;
                } else if (fps >= 14L && lowFpsCount > 0) {
                    lowFpsCount--;
                }
                if (lowFpsCount >= 7) {
                    if (activity != null) {
                        activity.showPrompt(R.string.meitu_camera__poor_fps_prompt, 3500L);
                        CameraPrefs.poorFpsPromptShown.selectValue(Boolean.valueOf(true));
                    }
                    lowFpsCount = 0;
                } else if (lowFpsCount < 0) {
                    lowFpsCount = 0;
                }
            }
            statsRecorder.recordFrame(frontMode, !noEffect, recording, (int) fps);
        }
    }

    public MTCamera getCamera() {
        return camera;
    }

    public boolean isBackFacing() {
        return camera != null && camera.j();
    }

    public boolean isFrontFacing() {
        return camera != null && camera.k();
    }

    public MTCamera.CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    /**
     * Packs only the facing flag and variant into the arguments. A null argument leaves the
     * fragment with no arguments at all.
     */
    public static CameraFragment newInstance(CameraIntentExtra args) {
        CameraFragment fragment = new CameraFragment();
        if (args != null) {
            Bundle intent = new Bundle();
            intent.putBoolean("boolean_arg_key__camera_facing_front", args.facingFront);
            intent.putInt("key_camera_variant", args.variant);
            fragment.setArguments(intent);
        }
        return fragment;
    }

    /**
     * Reads the camera's current params, rewrites the ratio fields through applyAspectRatio and
     * applies them again. It does nothing before the camera exists.
     */
    public void setAspectRatio(float aspectRatio) {
        if (camera != null) {
            MTCamera.CameraParams configuration = camera.getCameraParams();
            applyAspectRatio(aspectRatio, configuration);
            camera.a(configuration);
        }
    }

    /**
     * Matches the ratio exactly. 1.0 selects 1:1, 1.3333334 selects 4:3, and any other value, such
     * as 1.7777778, selects full screen with h, d and f all set to 0. For 1:1 and 4:3, f takes the
     * bottom margin only when the top margin is 0. For example, a square top margin of 120 gives d
     * = 120 and f = 0.
     */
    private void applyAspectRatio(float aspectRatio, MTCamera.CameraParams configuration) {
        if (aspectRatio == 1f) {
            configuration.aspectRatio = MTCamera.AspectRatio.RATIO_1_1;
            configuration.h = 1;
            configuration.d = CameraLayoutAdjuster.squareTopMargin;
            configuration.f = configuration.d != 0 ? 0
                    : CameraLayoutAdjuster.squareBottomMargin;
        } else if (aspectRatio == 1.3333334F) {
            configuration.aspectRatio = MTCamera.AspectRatio.RATIO_4_3;
            configuration.h = 1;
            configuration.d = CameraLayoutAdjuster.standardTopMargin;
            configuration.f = configuration.d != 0 ? 0
                    : CameraLayoutAdjuster.standardBottomMargin;
        } else {
            configuration.aspectRatio = MTCamera.AspectRatio.FULL_SCREEN;
            configuration.h = 0;
            configuration.d = 0;
            configuration.f = 0;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host other than ActivityCamera leaves activity null, and the null checks throughout
        // the class then skip their activity work.
        if (context instanceof ActivityCamera) {
            activity = (ActivityCamera) context;
        }
        gestureHelper.setOrientationSource(viewHolder);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (camera != null) {
            camera.a(view, savedInstanceState);
        }

        // Reads the context again here because the cast below needs activity before it looks up
        // the effect fragment.
        if (isAdded()) {
            activity = (ActivityCamera) getContext();
        }

        gestureHelper.setOrientationSource(viewHolder);

        // The swipe listener is wired only if the effect fragment and its filter fragment already
        // exist when this view is created.
        CameraEffectFragment holder = (CameraEffectFragment) activity.getSupportFragmentManager().findFragmentByTag("FragmentCameraEffect");

        if (holder != null && holder.getFilterFragment() != null) {
            gestureHelper.setSwipeListener(holder.getFilterFragment());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (camera != null) {
            camera.b();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        gestureHelper.setOrientationSource(null);
        gestureHelper.setSwipeListener(null);
    }

    /**
     * A capture is allowed only when all of the following hold: an activity is attached and not
     * busy, the camera's two state checks pass (a missing camera skips them), no picture is in
     * progress, and no video is recording.
     */
    protected boolean isCaptureAllowed() {
        return activity != null && !activity.isBusy() &&
                (camera == null ||
                        (!camera.a() &&
                                camera.l())) &&
                !pictureInProgress &&
                (captureController == null || !captureController.isRecording());
    }

    /**
     * Only runs in UI state 0. When the delay preference is non-zero and the button is not
     * recording, the click is routed through the countdown. Otherwise the button handles it at
     * once.
     */
    public void onCaptureButtonClick(CameraActionButton source) {
        if (!isCaptureAllowed()) return;

        if (activity != null && activity.getUiState() != 0)
            return;


            if (CameraPrefs.delayPhotographPref.getIntValue().intValue() != 0 && timerController != null && !source.isRecording()) {
                timerController.startCountdown(source::handleClick);
            } else {
                source.handleClick();
            }
        }

    /**
     * Calls onBeforeCapture and turns the capture controls off before the shot. PreviewCallback
     * and PictureCallback turn them back on through runOnUiThread. The countdown, when set, defers
     * capturePhoto until it ends.
     */
    public void takePicture() {
        if (!isCaptureAllowed()) return;

        if (activity != null && activity.getUiState() != 0)
            return;

            // Declares a local activity that shadows the field, so this.activity is used below to
            // mean the field.
            ActivityCamera activity = (ActivityCamera) getSafeActivity();
            if (activity != null && activity.isForcedBeauty()) {
                CloudFilterAnalytics.reportTakePhoto();
            }
            if (this.activity != null) {
                this.activity.onBeforeCapture();
                this.activity.runOnUiThread(() -> this.activity.setCaptureControlsEnabled(false));
            }

            if (CameraPrefs.delayPhotographPref.getIntValue().intValue() != 0 && timerController != null) {
                timerController.startCountdown(this::capturePhoto);
            } else {
                capturePhoto();
            }
        }

    /**
     * Take the photograph.
     *
     */
    final void capturePhoto() {

        if (permissionController != null) {
            permissionController.updateComplementaryLamp();
        }

        if (effectController != null && effectController.isArActive()) {
            if (previewManager != null) {
                previewManager.a(false, true, CameraPrefs.shutterSoundPref.getBooleanValue().booleanValue(), CameraConfig.isFrontMirrorAuto(BaseApplication.getApplication()));
            }
        } else {
            startPreview();
        }

        trackCameraStats();
        EventReporter.dispatchEvent(CameraStatEvents.CAMERA_TAKE_PHOTO_NEW,mainStatParams);
    }

    /**
     * Sets pictureInProgress before calling the camera, so a second call that arrives before a
     * result or error clears it returns early.
     */
    private void startPreview() {
        // 拍摄过程中不重复触发拍照
        if (camera == null || camera.a() || pictureInProgress)
            return;
        pictureInProgress = true;
        camera.a(CameraPrefs.shutterSoundPref.getBooleanValue().booleanValue());
    }

    /**
     * Before Android M, microphone access is granted at install, so recording starts at once. On
     * later versions a missing grant triggers a request with code 64, which
     * onRequestPermissionsResult checks.
     */
    public void startVideo(long locationId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startVideoNow(locationId);
        } else {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                startVideoNow(locationId);
            } else {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                        64);
            }
        }
    }

    public int getRotation() {
        return rotation;
    }

    public boolean isGestureActive() {
        return captureController != null && captureController.isRecording();
    }

    /**
     * Filled again by trackCameraStats just before the photo event is dispatched with it.
     */
    private HashMap<String, String> mainStatParams = new HashMap<>();
    /**
     * Filled by trackRecordStats only when the first segment of a video starts.
     */
    private HashMap<String, String> recordStatParams = new HashMap<>();
    private HashMap<String, String> unusedStatParams = new HashMap<>();

    /**
     * Returns early when the recorder or preview manager is missing. The renderer list keeps the
     * same filter-then-beauty order that createCamera gives the preview manager. When a sticker is
     * applied, its material id is added to the activity's list of section ids.
     */
    private void startVideoNow(long locationId) {
        if (captureController == null || previewManager == null)
            return;

        // A section count of 0 marks the first segment, so the video event is reported once per
        // video and not once per segment.
        if (activity != null && activity.getSectionCount() == 0) {
            // 重置拍摄方向为竖屏
            rotation = 90;
            trackRecordStats();
            EventReporter.dispatchEvent(CameraStatEvents.CAMERA_TAKE_VIDEO, recordStatParams);
        }
        camera.a(MTCamera.FocusMode.CONTINUOUS_VIDEO);
        List<MTCameraPreviewManager.Renderer> renderer = new ArrayList<>();
        renderer.add(filterRenderer.q());
        renderer.add(beautyRenderer.q());
        captureController.startSegment(rotation, locationId, renderer.toArray(new MTCameraPreviewManager.Renderer[renderer.size()]));
        CameraSticker sticker = CameraStateHolder.getInstance().sticker.value;
        if(sticker!=null&&activity!=null){
            activity.videoSectionIds.add(Long.valueOf(sticker.getMaterialId()));
        }
    }

    /**
     * Hands focus mode back to CONTINUOUS_PICTURE, the mode set in onCreate, after startVideoNow
     * switched to CONTINUOUS_VIDEO.
     */
    public void stopVideo() {
        if (captureController != null)
            captureController.stopRecording();
        camera.a(MTCamera.FocusMode.CONTINUOUS_PICTURE);
    }

    @Override
    public void onOptionChanged(Option o) {

        // A skin-care level of -1 means beauty is off. Any other value turns beauty on at that
        // level.
        if (o == CameraPrefs.skinCareLevelPref) {
            // 美颜状态发生变化
            this.updateBeauty(CameraPrefs.skinCareLevelPref.getIntValue().intValue() != -1, CameraPrefs.skinCareLevelPref.getIntValue().intValue(), true);
        } else if (o == CameraPrefs.autoTouchPref && focusManager!=null) {
            // 更新触屏拍照状态
            focusManager.c(!o.getBooleanValue().booleanValue());
        }
    }

    @Override
    public void onLayoutChanged() {
        setAspectRatio(CameraPrefs.photoRatioPref.getFloatValue().floatValue());
    }

    /**
     * true selects pictureSize and false selects fallbackSize. The choice is stored in previewSize
     * and applied to the camera.
     */
    public void setFrontCameraMode(boolean mode) {
        if (camera != null) {
            previewSize = mode ? pictureSize : fallbackSize;
            camera.a(previewSize);
        }
    }

    public boolean isCameraBusy() {
        return camera != null && camera.a();
    }

    /**
     * Builds the camera from the component fields made here: focus, orientation, preview, filter
     * and beauty, plus segmentation and AR recording when supported, and the ringer component. The
     * preview manager and renderers must exist before onCreateView, which passes them to
     * effectController.
     */
    private MTCamera createCamera() {

        MTCamera.Builder builder = new MTCamera.Builder(this, SurfaceTexture.class, R.id.previewFrameLayout);
        builder.c(AppConfig.isForDeveloper() || AppConfig.isBeta());
        builder.b(AppConfig.isForDeveloper());
        builder.a(R.array.meitu_camera__security_programs);

        builder.a(false);

        // Set listeners
        builder.a(new TouchListener());
        builder.a(cameraListener);
        builder.a(new PictureCallback());
        // Both permission callbacks show the same tip string. The one that receives a list of
        // programs shows them as selectable items in showPermissionDialog.
        builder.a(new MTCamera.PermissionCallback() {
            @Override
            protected void a(List<MTCamera.SecurityProgram> extraPermissions) {
                showPermissionTip(extraPermissions, R.string.meitu_camera__selfie_set_permission_tip1_2);
            }

            @Override
            protected void a() {
                showPermissionTip(null, R.string.meitu_camera__selfie_set_permission_tip1_2);
            }
        });

        // The focus indicator is a square 66 dp wide, converted to pixels.
        int size = DensityUtil.dip2px(66.0F);
        focusManager = new MTCameraFocusManager.Builder(size, size).a(R.id.focus_layout).a(MTCameraFocusManager.Action.FOCUS_ONLY, false).b(MTCameraFocusManager.Action.FOCUS_AND_METERING, true).a();
        focusManager.c(!CameraPrefs.autoTouchPref.getBooleanValue());
        builder.a(focusManager);
        // Stores the device orientation in the preference only while the back camera is active.
        builder.a(new OrientationComponent(new OrientationComponent.Callback() {
            @Override
            public void a(int orientation) {
                if (isBackFacing()) {
                    CameraPrefs.deviceOrientation.selectValue(Integer.valueOf(orientation));
                }
            }

            @Override
            public void a() {
                if (activity != null) {
                    activity.captureZoomState();
                }
            }

            @Override
            public void b() {

            }
        }));

        previewManager = new MTCameraPreviewManager.Builder().a(new PreviewCallback()).a(MTCameraPreviewManager.OrientationModeEnum.ORIENTATION_AUTO).a(previewFrameCallback).a();
        builder.a(previewManager);

        filterRenderer = new MTFilterRendererProxy.Builder().a(new FilterRendererCallback()).a();
        builder.a(filterRenderer);

        // Forced beauty overrides the preference with beauty on at level 3, the same override
        // updateBeauty applies.
        boolean beautyEnable = CameraPrefs.skinCareLevelPref.getIntValue() != -1;
        int beautyLevel = CameraPrefs.skinCareLevelPref.getIntValue();

        if(((ActivityCamera)getSafeActivity()).isForcedBeauty()){
            beautyEnable = true;
            beautyLevel = 3;
        }
        // The A/B variant picks a specific beauty type. Otherwise the builder's default type is
        // used.
        if (AbTestManager.isFeatureEnabled(getContext(), AbTestVariants.variantD)) {
            beautyRenderer = new BeautyRenderer.Builder().a(beautyEnable).a(MTBeautyRender.BeautyType.Beauty_Meiyan_Anatta).a();
        } else {
            beautyRenderer = new BeautyRenderer.Builder().a(beautyEnable).a();
        }

        if (beautyEnable) {
            beautyRenderer.c(SkinCareSettings.SkinCareLevelPref.mapLevelToValue(beautyLevel));
        }
        builder.a(beautyRenderer);


        boolean segmentEnable = FeatureSupport.getInstance().isSegmentSupported();
        List<MTCameraPreviewManager.Renderer> list = new ArrayList<>();
        list.add(filterRenderer.q());
        list.add(beautyRenderer.q());
        // Sets the preview renderers to filter then beauty. startVideoNow repeats this order for
        // recording.
        previewManager.a(list.toArray(new MTCameraPreviewManager.Renderer[list.size()]));
        builder.a(new MTCamera.OrientationCallback() {
            @Override
            protected void a(int position) {
                super.a(position);
                EventBus.getDefault().post(new PositionEvent(position));
            }

        });
        // Any failure while setting up segmentation is logged and the build goes on, so the camera
        // still opens without the detector.
        if (segmentEnable) {
            try {
                setupSegmentDetector(builder);
            } catch (Exception e) {
                Debug.e("FragmentCamera", e);
                e.printStackTrace();
            }
        }
        // The AR video recorder is added only when AR is supported and a recorder controller
        // already exists.
        if (FeatureSupport.getInstance().isArSupported() && captureController != null) {
            builder.a(captureController.getVideoRecorder());
        }

        builder.a(ringerController);
        builder.a(new CameraConfigurator());
        return builder.a();
    }

    /**
     * The detector is always added to the builder, but its model is loaded only when the segment
     * module is fully usable.
     */
    private void setupSegmentDetector(MTCamera.Builder builder) throws FileNotFoundException {
        segmentDetector = new SegmentDetector(BaseApplication.getApplication());
        segmentDetector.setMode(0);

        if (ModuleManager.getInstance().allUsable(new ModuleEnum[]{ModuleEnum.MODULE_SEGMENT_DETECT})) {
            segmentDetector.loadModel(ModuleEnum.MODULE_SEGMENT_DETECT.getModulePath(), true, 0);
        }

        // 创建图片人像抠图单元
        builder.a(segmentDetector);
    }

    /**
     * Returns without change if no activity is attached. Forced beauty sets the level to 3
     * whatever arguments are passed in. The last parameter is not read.
     */
    public void updateBeauty(boolean enable, int level, boolean immiediately) {
        // 将美颜开关变化传递给图像渲染处理模块
        if (beautyRenderer != null) {
            ActivityCamera activity = (ActivityCamera) getSafeActivity();
            if (activity == null) {
                return;
            }
            if (activity.isForcedBeauty()) {
                enable = true;
                level = 3;
            }
            if (enable) {
                beautyRenderer.c(true);
                beautyRenderer.c(SkinCareSettings.SkinCareLevelPref.mapLevelToValue(level));
            } else {
                beautyRenderer.c(false);
            }
        }
    }

    /**
     * onAttach runs before this method, so activity is normally set when the receiver is
     * registered here. ringerController must exist before createCamera, which passes it to the
     * builder.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FeatureSupport.getInstance().isArSupported()) {
            ringerController = new ArComponent();
        }

        camera = createCamera();
        camera.a(savedInstanceState);
        camera.a(MTCamera.FocusMode.CONTINUOUS_PICTURE);

        addListener(CameraPrefs.skinCareLevelPref).addListener(CameraPrefs.autoTouchPref);

        viewHolder.register();

        EventBus.getDefault().register(this);

        if (activity != null) {
            IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
            activity.registerReceiver(ringerModeReceiver, filter);
        }
        // On a device that passes the DeviceHelper check while the front camera is active, the
        // separate front-flash preference is used. Otherwise the general flash preference is used.
        boolean useFrontFlash = DeviceHelper.isMeituDevice() && !isBackFacing();
        flashSettings.setValue(useFrontFlash ? CameraPrefs.frontFlashMeituDevicePref.getStringValue() : CameraPrefs.flashLightPref.getStringValue());

        sPendingParams.clear();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // view状态被恢复到了默认状态，所以了需要把效果view重置不可见
        if (savedInstanceState != null && activity != null) {
            View view = activity.findViewById(R.id.fl_container_filter);
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Stops recording and cancels the countdown before the camera is paused. dismissDialogs also
     * drops the dialog references, so they are built again next time.
     */
    @Override
    public void onPause() {
        // 停止正在进行的录制
        if (captureController != null && captureController.isRecording()) {
            captureController.stopAndReset();
        }
        if (timerController != null) {
            timerController.cancelCountdown();
        }

        super.onPause();
        if (camera != null) {
            camera.d();
        }

        dismissDialogs();
    }

    /**
     * pictureInProgress is cleared here so that a capture cut off by a pause cannot block shots
     * after returning, and a cancelled countdown is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (camera != null) {
            camera.c();
        }

        // 重置拍照状态
        pictureInProgress = false;
        if (timerController != null) {
            timerController.resumeCountdown();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (camera != null) {
            camera.e();
        }
    }

    /**
     * The camera sees every result first, for its own permission requests. The handling below
     * applies only to the microphone request (code 64) when it is denied. A rationale dialog is
     * shown when Android says one is due, and a go-to-settings dialog otherwise. Any non-empty
     * result then resets the capture button.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (camera != null) {
            camera.a(requestCode, permissions, grantResults);
        }
        if (permissions.length > 0 && grantResults.length > 0) {
            if (requestCode == 64
                    && permissions[0].equals(Manifest.permission.RECORD_AUDIO)
                    && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                if (activity == null) {
                    return;
                }

                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        activity, Manifest.permission.RECORD_AUDIO)) {
                    android.app.Dialog dialog = activity.createUsageDialog(
                            new String[]{Manifest.permission.RECORD_AUDIO});
                    if (dialog != null) {
                        dialog.show();
                    }
                } else {
                    android.app.Dialog dialog = activity.buildGoToSettingsDialog(false,
                            new String[]{Manifest.permission.RECORD_AUDIO});
                    if (dialog != null) {
                        dialog.show();
                    }
                }
            }
            // Reset the capture button state.
            CameraActionButton btn = activity.getTakePhotoButton();
            if (btn != null) {
                btn.performActionUp();
            }
        }
    }

    /**
     * Builds the view and focus overlay, creates the controllers through setupControllers, and
     * registers the timing and no-face views to rotate with the device, skipping any that are
     * missing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.meitu_camera__fragment_camera, parent, false);
        focusView = (FocusView) content.findViewById(R.id.focus_layout);
        focusView.initViews();
        focusView.updatePreviewSize();

        UiWrapper wrapper = new UiWrapper("FragmentCamera").wrapUi(R.layout.meitu_camera__fragment_camera, content, true);

        if (activity != null) {
            wrapper.wrapUi(activity.findViewById(R.id.no_face_indicator));
        }

        setupControllers(wrapper);

        if (activity != null) {
            View timingView = activity.findViewById(R.id.tv_timing);
            View noFaceView = activity.findViewById(R.id.no_face_indicator);
            if (timingView != null)
                viewHolder.addRotatingView(timingView);
            if (noFaceView != null)
                viewHolder.addRotatingView(noFaceView);
        }

        return content;
    }

    /**
     * focusController is created first because permissionController uses it as its listener. The
     * three bus-registered controllers are unregistered in onDestroyView and destroyed in
     * onDestroy. onControllersReady runs last, after every controller exists.
     */
    private void setupControllers(UiWrapper wrapper) {
        focusController = new TopLayoutController(getActivity(), wrapper, this);
        com.renvozo.app.meitucamera.event.EventBus.getInstance().register(focusController);

        // Each view is wrapped only when an activity is attached. Otherwise null is passed with a
        // false flag.
        timerController = (CountdownController) new CountdownController(getActivity(), wrapper)
                .wrapUi(activity != null, activity != null ? activity.findViewById(R.id.tv_timing) : null)
                .wrapUi(activity != null, activity != null ? activity.findViewById(R.id.touch_mask_view) : null);
        timerController.initViews();
        if (getActivity() instanceof ActivityCamera) {
            timerController.setListener(((ActivityCamera) getActivity()).getCameraModeController());
        }

        permissionController = new TakePictureController(getActivity(), wrapper, this);
        permissionController.setListener(focusController);
        com.renvozo.app.meitucamera.event.EventBus.getInstance().register(permissionController);

        effectController = new ArStickerController(getActivity(), wrapper, this);
        effectController.setPreviewManager(previewManager);
        effectController.setFilterRenderer(filterRenderer);
        effectController.setArComponent(ringerController);
        effectController.setSegmentDetector(segmentDetector);

        com.renvozo.app.meitucamera.event.EventBus.getInstance().register(effectController);

        postProcessController = new PicturePreProcessController(getActivity());

        if (activity != null) {
            activity.onControllersReady();
        }
    }

    /**
     * Connects the activity's capture button to the recording controller, but only when both
     * exist.
     */
    public void bindRecordButton() {
        CameraActionButton btn = activity.getTakePhotoButton();
        if (btn != null && captureController != null) {
            captureController.setRecordListener(btn);
        }
    }

    /**
     * Runs before onDetach, so the same activity that registered the receiver unregisters it. Each
     * controller is destroyed and set to null so that later callbacks find it missing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activity != null) {
            activity.unregisterReceiver(ringerModeReceiver);
        }
        EventBus.getDefault().unregister(this);


        if (camera != null) {
            camera.f();
        }

        CameraPrefs.skinCareLevelPref.removeListener(this);

        if (effectController != null) {
            effectController.destroy();
            effectController = null;
        }

        if (permissionController != null) {
            permissionController.destroy();
            permissionController = null;
        }

        if (focusController != null) {
            focusController.destroy();
            focusController = null;
        }

        if (timerController != null) {
            timerController.destroy();
            timerController = null;
        }
        if (captureController != null) {
            captureController.destroy();
            captureController = null;
        }

        if (postProcessController != null) {
            postProcessController.destroy();
            postProcessController = null;
        }

        viewHolder.unregister();
    }

    /**
     * Unregisters the controllers from the app's event bus when the view goes. The controller
     * objects stay alive until onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        com.renvozo.app.meitucamera.event.EventBus.getInstance().unregister(focusController);
        com.renvozo.app.meitucamera.event.EventBus.getInstance().unregister(permissionController);
        com.renvozo.app.meitucamera.event.EventBus.getInstance().unregister(effectController);
    }

    public VideoRecordController getCaptureController() {
        return captureController;
    }

    public ArStickerController getEffectController() {
        return effectController;
    }

    public CountdownController getTimerController() {
        return timerController;
    }

    public MTCamera.Size getPreviewSize() {
        return previewSize;
    }

    /**
     * Compares areas, returning 1, 0 or -1 for fallbackSize bigger, equal or smaller than
     * pictureSize, and -2 when either size is missing. For example, 1920x1080 (2073600) against
     * 1280x720 (921600) gives 1.
     */
    private int comparePreviewSizes() {
        if (fallbackSize == null || pictureSize == null)
            return -2;
        else {
            long area1 = fallbackSize.width * fallbackSize.height;
            long area2 = pictureSize.width * pictureSize.height;
            return area1 > area2 ? 1 : (area1 == area2 ? 0 : -1);
        }
    }

    /**
     * True only when all three sizes are set, the two candidate sizes differ in area, and
     * previewSize is not yet the target. The target is fallbackSize for (true, false) and
     * pictureSize for (false, true). Both true or both false always give false.
     */
    public boolean shouldResizePreview(boolean frontCamera, boolean secureCamera) {
        if (pictureSize == null || fallbackSize == null || previewSize == null) {
            return false;
        } else {
            boolean result = false;
            if (frontCamera && !secureCamera) {
                result = comparePreviewSizes() != 0 && (previewSize.width != fallbackSize.width
                        || previewSize.height != fallbackSize.height);
            } else if (!frontCamera && secureCamera) {
                result = comparePreviewSizes() != 0 && (previewSize.width != pictureSize.width
                        || previewSize.height != pictureSize.height);
            }
            return result;
        }
    }

    /**
     * Stores the string in flashSettings as well as applying it, so setFlashSuppressed can restore
     * it later.
     */
    public void setFlashMode(String flashMode) {
        if (camera != null) {
            flashSettings.setValue(flashMode);
            camera.a(parseFlashMode(flashMode));
        }
    }

    public void switchCamera() {
        if (camera != null) {
            camera.g();
        }

        // Clears front facing when the facing preference now says back. The camera callback sets
        // it again when a front camera opens.
        if (activity != null && CameraPrefs.cameraFacingPref.getIntValue().intValue() == Camera.CameraInfo.CAMERA_FACING_BACK) {
            activity.setFrontFacing(false);
        }
    }

    private void showFilterName(boolean show) {
        if (activity != null) {
            View view = activity.findViewById(R.id.tv_show_filter_name);
            if (view != null) {
                view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Restarts post-processing with the path text carried by the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextEvent event) {
        if(postProcessController!=null){
            postProcessController.restartWithPath(event.getText());
        }
    }

    public boolean isMainThreadEvent() {
        return isMainThreadEvent;
    }

    /**
     * The flag is updated on the UI handler 50 ms later, not immediately. It is skipped entirely
     * when permissionController is missing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IntValueEvent event) {

        if (permissionController != null) {
            permissionController.getCentralController().getUiHandler().postDelayed(() -> {
                isMainThreadEvent = event.getValue() == 0;
            }, 50L);
        }
    }

    public boolean hasMusicSticker() {
        return effectController != null && effectController.getSticker() != null && effectController.getSticker().hasMusic();
    }

    /**
     * Handles touches on the preview. It blocks taps while a panel is open, turns a tap into a
     * photo or a video click, and turns a scroll into a filter swipe.
     */
    private class TouchListener extends MTCamera.GestureListener {
        @Override
        public boolean a(MotionEvent event) {
            // A TriggerEvent is posted for every touch. A touch that starts while a panel is
            // showing turns off tap capture until the other callback turns it on again.
            EventBus.getDefault().post(new TriggerEvent());
            if (activity != null && activity.isPanelShowing()) {
                tapEnabled = false;
            }
            return super.a(event);
        }

        @Override
        public boolean b(MotionEvent event) {
            tapEnabled = true;
            return super.b(event);
        }

        @Override
        public boolean a(MotionEvent e1, MotionEvent e2) {
            // Tap capture requires all of these: the touch-capture preference is on, the 50 ms
            // event flag is false, the activity is ready with no panel, taps are enabled and a
            // capture is allowed. The throttle then drops repeats within 500 ms. Photo mode takes
            // a picture and video mode clicks the capture button.
            if (CameraPrefs.autoTouchPref.getBooleanValue() && !isMainThreadEvent && activity != null && activity.isCaptureReady() && !activity.isPanelShowing() && tapEnabled && isCaptureAllowed()) {
                if (!ClickThrottle.isRepeatedClick(500)) {
                    if (((ActivityCamera) getActivity()).getCameraModeController().isPhotoMode()) {
                        takePicture();
                    } else if (((ActivityCamera) getActivity()).getCameraModeController().isVideoMode()) {
                        onCaptureButtonClick(activity.getTakePhotoButton());
                    }
                }
            }
            // Always returns false, whatever the tap did.
            return false;
        }

        @Override
        public boolean a(MotionEvent event1, MotionEvent event2, float orientationX, float orientationY) {
            // Swipes switch filters only in UI state 0, without forced beauty, and when no AR
            // component needs the touches.
            if (activity != null && activity.getUiState() == 0 &&
                    !activity.isForcedBeauty() && (ringerController == null || !ringerController.isNeedTouchListener())) {
                gestureHelper.detectSwipe(event1, event2);
            }

            return super.a(event1, event2, orientationX, orientationY);
        }
    };
    /**
     * Supplies the camera's setup choices from the saved preferences: ratio params, facing, flash
     * mode, picture size and preview size.
     */
    private class CameraConfigurator extends MTCamera.Configurator {
        @Override
        protected MTCamera.CameraParams a(MTCamera.CameraParams option) {
            float aspectRatio = CameraPrefs.photoRatioPref.getFloatValue();
            applyAspectRatio(aspectRatio, option);
            return super.a(option);
        }

        @Override
        protected MTCamera.Facing a(boolean oldState, boolean newState) {
            return (CameraPrefs.cameraFacingPref.getIntValue().intValue() == Camera.CameraInfo.CAMERA_FACING_FRONT)
                    ? MTCamera.Facing.FRONT
                    : MTCamera.Facing.BACK;
        }

        @Override
        protected MTCamera.FlashMode a(MTCamera.CameraInfo info) {
            // Flash is forced off when the activity disallows it. Otherwise the front-flash
            // preference is used for the front camera on devices that pass the DeviceHelper check,
            // and the general flash preference in every other case.
            return (activity != null && !activity.isFlashAllowed()) ? MTCamera.FlashMode.OFF
                    : (DeviceHelper.isMeituDevice() && CameraPrefs.cameraFacingPref.getIntValue().intValue() == Camera.CameraInfo.CAMERA_FACING_FRONT) ?
                    parseFlashMode(CameraPrefs.frontFlashMeituDevicePref.getStringValue())
                    : parseFlashMode(CameraPrefs.flashLightPref.getStringValue());
        }

        @Override
        protected MTCamera.PictureSize b(MTCamera.CameraInfo info) {
            // Walks the supported sizes from last to first and takes the first whose width/height
            // is within 0.05 of the target. The target is 1.7777778 for a 16:9 preference and
            // 1.3333334 for 4:3 or 1:1, so square photos use 4:3 sensor sizes. For example,
            // 1600x1200 gives 1.3333 and matches 4:3. With no match the result is 640x480, and a
            // null list returns null.
            MTCamera.PictureSize desired = null;
            List<MTCamera.PictureSize> sizes = info.g();
            if (sizes != null) {
                int i = sizes.size() - 1;
                while (i >= 0) {
                    MTCamera.PictureSize size = sizes.get(i);
                    float rate = (float) size.width / size.height;
                    if (CameraPrefs.photoRatioPref.getFloatValue().floatValue() == 1.7777778F) {
                        if (Math.abs(rate - 1.7777778F) < 0.05f) {
                            desired = size;
                            break;
                        }
                    } else if (CameraPrefs.photoRatioPref.getFloatValue().floatValue() == 1.7777778F) {
                        if (Math.abs(rate - 1.7777778F) < 0.05f) {
                            desired = size;
                            break;
                        }
                    } else if (CameraPrefs.photoRatioPref.getFloatValue().floatValue() == 1.3333334F
                            || CameraPrefs.photoRatioPref.getFloatValue().floatValue() == 1.0F) {
                        if (Math.abs(rate - 1.3333334F) < 0.05f) {
                            desired = size;
                            break;
                        }
                    }
                    i--;
                }

                if (desired == null) {
                    desired = new MTCamera.PictureSize(640, 480);
                } else {
                    Debug.d("FragmentCamera", "## Setting picture size: " + desired.width
                            + " height: " + desired.height + " rate: " + (float) desired.width
                            / (float) desired.height);
                }
                return desired;
            }
            return null;
        }

        @Override
        protected MTCamera.PreviewSize a(MTCamera.CameraInfo info, MTCamera.PictureSize pictureSize) {
            // A missing picture size, or one with zero height, makes both candidate sizes 640x480.
            if (pictureSize == null || pictureSize.height == 0) {
                CameraFragment.this.pictureSize = fallbackSize = new MTCamera.PreviewSize(640, 480);
            } else {
                // On this device the back camera preview size is fixed to 640x480.
                boolean done = false;

                // For this one device model, checked through Build.MODEL, the back camera takes a
                // fixed 640x480 preview. Every other case asks TopLayoutController to pick a size
                // for the ratio preference.
                if ("Lenovo A788t".equals(Build.MODEL) && isBackFacing()) {
                    CameraFragment.this.pictureSize = new MTCamera.PreviewSize(
                            640, 480);
                    done = true;
                }

                if (!done) {
                    CameraFragment.this.pictureSize = TopLayoutController.pickPreviewSize(CameraPrefs.photoRatioPref, info.f());
                }

                fallbackSize = CameraFragment.this.pictureSize;
                if (comparePreviewSizes() == -1) {
                    CameraFragment.this.pictureSize = fallbackSize;
                }
            }
            // fallbackSize is used only when facing is not 1 and the sticker sub-module is not
            // active. Otherwise pictureSize is used.
            boolean isStuck = activity != null && activity.isSubModuleActive(SubModule.CAMERA_STICKER);
            CameraFragment.this.previewSize = facing != 1 && !isStuck
                    ? fallbackSize
                    : CameraFragment.this.pictureSize;

            Debug.d("FragmentCamera", " ## preview size: " + previewSize.width + " x "
                    + previewSize.height + " ratio: " + (float) previewSize.width
                    / (float) previewSize.height);
            if (AppConfig.isForDeveloper()) {
                ToastUtils.show("Model " + Build.MODEL
                        + " size " + previewSize.width + " x " + previewSize.height);
            }
            return previewSize;
        }
    }

    /**
     * Receives a bitmap from the preview manager. It turns the capture controls back on, passes
     * the bitmap to post-processing, and launches the post-process screen with a preview-frame
     * extra.
     */
    class PreviewCallback extends MTCameraPreviewManager.FrameCallback {

        private PreviewCallback() {
        }

        @Override
        protected void a(Bitmap bitmap, int cameraOrientation) {

            if (activity != null) {
                activity.runOnUiThread(() -> {
                    if (activity != null) {
                        activity.setCaptureControlsEnabled(true);
                    }
                });
            }

            // The finally block clears pictureInProgress on every path out, including the early
            // returns and any caught exception.
            try {

                if (CameraFragment.this.postProcessController != null) {
                    CameraFragment.this.postProcessController.postBitmap(bitmap, () -> {
                    });
                }

                // Make sure here we use 32bit format bitmap here.
                if (CameraFragment.this.activity == null || !BitmapUtils.isAvailable(bitmap)) {
                    return;
                }
                PostProcessIntentExtra extra = new PostProcessIntentExtra();
                extra.sourceType = 3;
                if (BitmapUtils.isAvailable(bitmap)) {
                    extra.ratio = ((float) bitmap.getHeight()) / bitmap.getWidth();
                }
                // Subtracts 90 degrees modulo 360, and subtracts 90 again for the stored
                // orientation. For example, a camera orientation of 90 gives a rotation of 0 and a
                // stored orientation of 270.
                extra.rotation = (cameraOrientation + 360 - 90) % 360;
                CameraStateHolder.getInstance().orientation.value = (extra.rotation + 360 - 90)%360;

                extra.fromPreviewFrame = true;
                extra.cameraExtra = CameraFragment.this.activity.getIntentExtra();
                ActivityCamera activity = (ActivityCamera) CameraFragment.this.getActivity();
                // Starts nothing when the activity is finishing or, from API 17 on, destroyed.
                if (activity == null || activity.isFinishing()
                        || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                    return;
                }

                boolean fromAlbum = activity.isFromAlbum();
                boolean fromOther = activity.isFromOther();
                boolean fromPartner = activity.isFromPartner();
                boolean forcedBeauty = activity.isForcedBeauty();

                // Any of the album, other, partner or forced-beauty sources marks the extra as
                // external. Forced beauty also sets sequence to 2.
                extra.fromExternal = fromAlbum || fromOther || fromPartner || forcedBeauty;
                extra.forcedBeauty = forcedBeauty;
                if(forcedBeauty){
                    extra.sequence = 2;
                }
                extra.albumTakePhoto = activity.shouldReturnResult();
                extra.source = activity.getSource();
                // The request code is 101 when the activity should return a result, and 102
                // otherwise.
                ActivityPicturePostProcess.start(
                        CameraFragment.this.getActivity(),
                        extra,
                        CameraFragment.this.activity.shouldReturnResult() ? 101 : 102,
                        CameraFragment.this.activity.getProcessRequest(),
                        CameraFragment.this.activity.getProcessOptions()
                );
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                pictureInProgress = false;
            }
        }

    }

    /**
     * Receives a photo from the camera. permissionController must accept it first, then the
     * post-process screen is launched with a camera-photo extra, and the in-progress flag is
     * always cleared.
     */
    class PictureCallback extends MTCamera.PictureListener {

        private PictureCallback() {
        }

        @Override
        protected void a(MTCamera camera, MTCamera.CameraInfo info,
                         MTCamera.PhotoData result) {

            if (activity != null) {
                activity.runOnUiThread(() -> {
                    if (activity != null) {
                        activity.setCaptureControlsEnabled(true);
                    }
                });
            }

            try {
                if (permissionController == null) {
                    return;
                }
                // A photo that is not accepted ends here, and the finally block still clears
                // pictureInProgress.
                boolean accepted = permissionController.takePicture(camera, info, result);
                if (!accepted) {
                    return;
                }

                if (CameraFragment.this.activity == null) {
                    return;
                }


                if (postProcessController != null) {
                    postProcessController.processCapture();
                }
                PostProcessIntentExtra extra = new PostProcessIntentExtra();
                extra.sourceType = 2;
                // Unlike the preview path, the ratio comes from the shared aspectRatio state and
                // the rotation comes from previewManager, not from the image.
                extra.ratio = CameraStateHolder.getInstance().aspectRatio.value.floatValue();
                extra.rotation = previewManager.p();
                extra.fromPreviewFrame = false;
                // Uses CameraIntentExtra.createDefault() when the activity has no intent extra.
                extra.cameraExtra = CameraFragment.this.activity.getIntentExtra() != null ? CameraFragment.this.activity.getIntentExtra() : CameraIntentExtra.createDefault();
                ActivityCamera activity = (ActivityCamera) CameraFragment.this.getActivity();
                if (activity == null || activity.isFinishing()
                        || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                    return;
                }
                boolean fromAlbum = activity.isFromAlbum();
                boolean fromOther = activity.isFromOther();
                boolean fromPartner = activity.isFromPartner();
                boolean forcedBeauty = activity.isForcedBeauty();
                extra.fromExternal = fromAlbum || fromOther || fromPartner || forcedBeauty;
                extra.forcedBeauty = forcedBeauty;
                if(forcedBeauty){
                    extra.sequence = 2;
                }
                extra.albumTakePhoto = activity.shouldReturnResult();
                extra.source = activity.getSource();
                ActivityPicturePostProcess.start(
                        CameraFragment.this.getActivity(),
                        extra,
                        CameraFragment.this.activity.shouldReturnResult() ? 101 : 102,
                        CameraFragment.this.activity.getProcessRequest(),
                        CameraFragment.this.activity.getProcessOptions());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                pictureInProgress = false;
            }
        }

        /**
         * On a capture failure, a toast is shown and the guard is cleared so the user can try
         * again.
         */
        @Override
        protected void a(MTCamera camera, MTCamera.CameraInfo info) {
            ToastUtils.show(R.string.meitu_camera__selfie_take_picture_fail);
            pictureInProgress = false;
        }
    }

    private class FilterRendererCallback implements MTFilterRendererProxy.Callback {
        @Override
        public void a(int i, String s) {
        }

    }

    /**
     * 计算当前使用的功能：1 美颜，2 滤镜，4 贴纸
     */
    public int computeFeatureMask() {
        // Bits can combine. For example, beauty on plus a sticker gives 1|4 = 5. Wild materials,
        // filter index 0 and sticker id 200190000 do not set their bits.
        int mask = 0;
        // The beauty bit is set whenever the skin-care display name differs from the "none" label.
        if (!CameraPrefs.skinCareLevelPref.getDisplayName().equals("无")) {
            mask |= 1;
        }
        if (effectController != null) {
            CameraFilter filter = effectController.getFilter();
            if (filter != null && filter.getFilterIndex() != 0 && !filter.isWildMaterial && !filter.actAsWildMaterial) {
                mask |= 2;
            }
            CameraSticker sticker = effectController.getSticker();
            if (sticker != null && sticker.getMaterialId() != 200190000L && !sticker.isWildMaterial) {
                mask |= 4;
            }
        }
        return mask;
    }

    /**
     * Maps the three bits to a label by testing each combination. For example, mask 5 (bits 1 and
     * 4 set, bit 2 clear) takes the sticker-plus-beauty branch, and mask 0 takes the
     * original-image label.
     */
    private String buildFeatureModeName() {
        int mask = computeFeatureMask();

        String graphMode;

        if (mask == 0) {
            graphMode = "原图";
        } else if ((mask & 0x1) != 0 && (mask & 0x2) != 0 && (mask & 0x4) != 0) {
            graphMode = "贴纸美颜滤镜";
        } else if ((mask & 0x1) == 0 && (mask & 0x2) != 0 && (mask & 0x4) != 0) {
            graphMode = "贴纸加滤镜";
        } else if ((mask & 0x1) != 0 && (mask & 0x2) == 0 && (mask & 0x4) != 0) {
            graphMode = "贴纸加美颜";
        } else if ((mask & 0x1) != 0 && (mask & 0x2) != 0 && (mask & 0x4) == 0) {
            graphMode = "滤镜加美颜";
        } else if ((mask & 0x1) != 0 && (mask & 0x2) == 0 && (mask & 0x4) == 0) {
            graphMode = "仅美颜";
        } else if ((mask & 0x1) == 0 && (mask & 0x2) != 0 && (mask & 0x4) == 0) {
            graphMode = "仅滤镜";
        } else if ((mask & 0x1) == 0 && (mask & 0x2) == 0 && (mask & 0x4) != 0) {
            graphMode = "仅贴纸";
        } else {
            graphMode = "原图";
        }
        return graphMode;
    }

    /**
     * Rebuilds mainStatParams from the current preferences and effects just before the photo event
     * is sent. The flash entry reads the flash preference on the back camera and the front lamp
     * state on the front camera.
     */
    private void trackCameraStats() {
        mainStatParams.clear();

        mainStatParams.put("摄像头方向", isBackFacing() ? "后置" : "前置");

        if (isBackFacing()) {
            mainStatParams.put("闪光灯", CameraPrefs.flashLightPref.getDisplayName());
        } else {
            mainStatParams.put("闪光灯", TakePictureController.isLampEnabled() ? "前置补光开启" : "前置补光关闭");
        }
        mainStatParams.put("延时", CameraPrefs.delayPhotographPref.getDisplayName());
        mainStatParams.put("尺寸", CameraPrefs.photoRatioPref.getDisplayName());
        mainStatParams.put("触屏拍摄", CameraPrefs.autoTouchPref.getBooleanValue() ? "开" : "关");
        mainStatParams.put("美颜级别", CameraPrefs.skinCareLevelPref.getDisplayName());
        mainStatParams.put("延时", CameraPrefs.delayPhotographPref.getDisplayName());

        if (effectController != null) {
            CameraFilter filter = effectController.getFilter();
            // A non-wild filter is reported by material id, or by the original label when its
            // index is 0. A missing or wild filter is reported as none.
            if (filter != null && !filter.isWildMaterial && !filter.actAsWildMaterial) {
                mainStatParams.put("滤镜", filter.getFilterIndex() != 0 ? String.valueOf(filter.getMaterialId()) : "原图");
            } else {
                mainStatParams.put("滤镜", "无");
            }

            CameraSticker sticker = effectController.getSticker();
            if (sticker != null && sticker.getMaterialId() != 200190000L && !sticker.isWildMaterial) {
                mainStatParams.put("动态贴纸", String.valueOf(sticker.getMaterialId()));
                // The face-shape value is added only for stickers whose face-lift parameter is
                // adjustable. The beauty-shape value is added whenever the beauty-shape preference
                // is on.
                if (sticker.isFaceLiftParamAdjustable()) {
                    mainStatParams.put("脸型滑竿值", String.valueOf(CameraPrefs.faceLiftIntensityPref.getIntValue()));

                    if (CameraPrefs.beautyShapePref.getBooleanValue()) {
                        mainStatParams.put("美型参数值", String.valueOf(CameraPrefs.faceLiftIntensityPref.getIntValue()));
                    }
                }
            } else {
                mainStatParams.put("动态贴纸", "无");
                if(CameraPrefs.beautyShapePref.getBooleanValue()){
                    mainStatParams.put("美型参数值", String.valueOf(CameraPrefs.faceLiftIntensityPref.getIntValue()));
                }
            }
        }

        mainStatParams.put("功能使用模式", buildFeatureModeName());

        switch (CameraPicSettings.getPicQuality(BaseApplication.getApplication())) {
            case Small:
                mainStatParams.put("画质设置", "一般");
                break;
            case Normal:
                mainStatParams.put("画质设置", "普通");
                break;
            case HD:
                mainStatParams.put("画质设置", "高清");
                break;
            case FHD:
                mainStatParams.put("画质设置", "全高清");
                break;
            default:
                break;
        }
        // Preview-manager values of 0 or 180 are reported with the first orientation label, and
        // all other values with the second.
        boolean isHorizontal = previewManager.p() == 0 || previewManager.p() == 180;
        mainStatParams.put("屏幕方向", isHorizontal ? "横屏" : "竖屏");
    }

    private void trackRecordStats() {
        recordStatParams.clear();

        recordStatParams.put("尺寸", CameraPrefs.photoRatioPref.getDisplayName());
        recordStatParams.put("美颜级别", CameraPrefs.skinCareLevelPref.getDisplayName());
        recordStatParams.put("延时", CameraPrefs.delayPhotographPref.getDisplayName());
    }


    public void removePendingParams(String pref) {
        sPendingParams.remove(pref);
    }

    /**
     * Defers the dialog by 200 ms through the fragment's view. Nothing is shown if the view is
     * gone.
     */
    public void showPermissionTip(List<MTCamera.SecurityProgram> progList, int tipResId) {
        View view = getView();
        if (view != null) {
            view.postDelayed(() -> showPermissionDialog(progList, tipResId), 200L);
        }
    }

    private void showPermissionDialog(List<MTCamera.SecurityProgram> progList, int tipResId) {
        // Shows a dialog only while the camera session is active and the activity is alive, and
        // only when neither permission dialog is already showing.
        if (CameraSession.getInstance().isActive() && getActivity() != null && !getActivity().isFinishing()
                && (permissionDialog == null || !permissionDialog.isShowing())
                && (permissionTipDialog == null || !permissionTipDialog.isShowing())) {
            // A non-empty list shows the programs as items, and tapping one opens its guide. An
            // empty or null list shows a plain alert with the given tip. Both dialogs are cached,
            // and the back key sends them to activity.handleBack.
            if (progList != null && !progList.isEmpty()) {
                String[] names = new String[progList.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = progList.get(i).a();
                }
                if (permissionTipDialog == null) {
                    permissionTipDialog = new PermissionDialog.Builder(getActivity())
                            .setMessage(R.string.meitu_camera__selfie_set_permission_tip1_1)
                            .setItems(names)
                            .setOnItemClickListener(position -> openPermissionGuide(progList, position))
                            .create();
                    permissionTipDialog.setOnKeyListener((dialog, keyCode, event) -> {
                        if (keyCode == KeyEvent.KEYCODE_BACK && activity != null) {
                            activity.handleBack();
                            return true;
                        }
                        return false;
                    });
                }
                if (!permissionTipDialog.isShowing()) {
                    permissionTipDialog.show();
                }
            } else {
                if (permissionDialog == null) {
                    permissionDialog = new CommonAlertDialog.AlertDialogBuilder(getActivity())
                            .setTitle(R.string.meitu_camera__selfie_set_permission).setMessage(tipResId).setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton(R.string.meitu_camera__common_ok, (dialog, which) -> {
                            }).create(1);
                    permissionDialog.setOnKeyListener((dialog, keyCode, event) -> {
                        if (keyCode == KeyEvent.KEYCODE_BACK && activity != null) {
                            activity.handleBack();
                            return true;
                        }
                        return false;
                    });
                }
                if (!permissionDialog.isShowing()) {
                    permissionDialog.show();
                }
            }
        }
    }

    /**
     * Positions outside the list are ignored. The help page path comes from the program's d(),
     * with c() appended as a fragment unless it is -1. Failures, such as no handler for the
     * intent, are logged and not thrown.
     */
    private void openPermissionGuide(List<MTCamera.SecurityProgram> progList, int position) {
        if (position < progList.size()) {
            try {
                MTCamera.SecurityProgram program = progList.get(position);
                String url = "https://help.camera-app.example/setting/" + program.d();
                if (program.c() != -1) {
                    url = url + "#" + program.c();
                }
                Debug.d(">>>permission url = " + url);
                Intent intent = new Intent("com.renvozo.intent.mtxx.view.commonwebview");
                intent.putExtra("EXTRA_ONLINE_HTML_FILE", url);
                intent.putExtra("EXTRA_IS_NEED_SHOW_TITLE", false);
                startActivity(intent);
            } catch (Exception e) {
                Debug.d(e);
            }
        }
    }

    /**
     * Clears both references even when a dialog is not showing, so showPermissionDialog builds new
     * dialogs next time.
     */
    private void dismissDialogs() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        permissionDialog = null;

        if (permissionTipDialog != null && permissionTipDialog.isShowing()) {
            permissionTipDialog.dismiss();
        }
        permissionTipDialog = null;
    }

    CommonAlertDialog permissionDialog;
    PermissionDialog permissionTipDialog;

    /**
     * Suppression forces the flash off and ringerController.setSoundEnabled(false). Lifting it restores both
     * from flashSettings.
     */
    public void setFlashSuppressed(boolean escaped) {
        // Lifting suppression sets sound from the flashSettings enabled flag, which the ringer
        // receiver maintains, and sets the flash from the stored string.
        if (escaped) {
            if (ringerController != null) {
                ringerController.setSoundEnabled(false);
            }
            if (camera != null) {
                camera.a(MTCamera.FlashMode.OFF);
            }
        } else {
            if (ringerController != null) {
                ringerController.setSoundEnabled(flashSettings.isEnabled());
            }
            if (camera != null) {
                camera.a(parseFlashMode(flashSettings.getValue()));
            }
        }
    }

    /**
     * Matching is exact and case-sensitive. Unknown strings and null both map to AUTO.
     */
    public static MTCamera.FlashMode parseFlashMode(String mode) {
        if ("auto".equals(mode)) {
            return MTCamera.FlashMode.AUTO;
        } else if ("on".equals(mode)) {
            return MTCamera.FlashMode.ON;
        } else if ("off".equals(mode)) {
            return MTCamera.FlashMode.OFF;
        } else if ("torch".equals(mode)) {
            return MTCamera.FlashMode.TORCH;
        } else {
            return MTCamera.FlashMode.AUTO;
        }
    }

}
