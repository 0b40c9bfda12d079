/*
 * Builds the camera screen's top bar, which has close, rotate, ratio and more buttons, a
 * record-time label and a TakeVideoBar, plus a popup of shooting settings for flash, front fill
 * light, touch-to-shoot, delay timer and a link to the settings screen. Taps arrive in onClick,
 * which steps a CameraPrefs value, forwards it to the camera fragment or host activity, shows a
 * toast and redraws the matching icon and label. The host references are resolved in onViewCreated
 * and cleared in onDetach, and every call on them is null-guarded. The popup is built once in
 * onCreateView. Preview-start events and setMode keep the flash item and the bar's layout in step
 * with the camera and recording state. TakeVideoBar reports record and section changes back
 * through the TakeController callbacks.
 */
package com.renvozo.app.meitucamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.app.meitucamera.controller.CameraEventListener;
import com.renvozo.app.meitucamera.util.DeviceHelper;
import com.renvozo.app.meitucamera.event.CameraEvent;
import com.renvozo.app.meitucamera.event.IntValueEvent;
import com.renvozo.app.meitucamera.event.PingEvent;
import com.renvozo.app.meitucamera.statistics.CameraStatEvents;
import com.renvozo.app.meitucamera.widget.OrientationRotator;
import com.renvozo.app.meitucamera.widget.TakeVideoBar;
import com.renvozo.app.meitucamera.widget.TwinkleTextView;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.camera.CameraConfig;
import com.renvozo.library.uxkit.util.statusbar.StatusBarHelper;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.uxkit.util.codingUtil.ScreenMetrics;
import com.renvozo.library.uxkit.util.device.NotchHelper;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.meitupic.camera.CameraStateHolder;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;
import com.renvozo.meitupic.materialcenter.download.MaterialSelector;
import com.renvozo.util.CacheDirs;

import org.greenrobot.eventbus.EventBus;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 顶部菜单栏 Fragment
 * */
public class EffectPopupController extends CameraBaseFragment
        implements View.OnClickListener, CameraEventListener, TakeVideoBar.TakeController {

    /**
     * Maps a back-camera flash mode string to its icon. updateFlashItem looks up modes here when
     * the item is not in front mode.
     */
    public static final HashMap<String, Integer> flashModeIcons = new HashMap<>();
    /**
     * Same keys as flashModeIcons, except that "on" maps to the torch drawable.
     * updateFrontFlashItem uses it for the front-flash item.
     */
    public static final HashMap<String, Integer> torchModeIcons = new HashMap<>();
    /**
     * Icons for the front-camera fill light. It has only "on" and "off" keys, because the front
     * flash path in onClick toggles between those two values.
     */
    private static final HashMap<String, Integer> assistantLightIcons = new HashMap<>();

    static {
        flashModeIcons.clear();
        flashModeIcons.put("auto", R.drawable.meitu_camera__flash_auto);
        flashModeIcons.put("off", R.drawable.meitu_camera__flash_off);
        flashModeIcons.put("on", R.drawable.meitu_camera__flash_on);
        torchModeIcons.clear();
        torchModeIcons.put("auto", R.drawable.meitu_camera__flash_auto);
        torchModeIcons.put("off", R.drawable.meitu_camera__flash_off);
        torchModeIcons.put("on", R.drawable.meitu_camera__flash_torch);
        assistantLightIcons.clear();
        assistantLightIcons.put("off", R.drawable.meitu_camera__assistant_light_off);
        assistantLightIcons.put("on", R.drawable.meitu_camera__assistant_light_on);
    }
    
    /**
     * Key used both for the newInstance argument and for saved instance state, so onCreate can
     * restore needShowSetting from either source.
     */
    private static final String KEY_NEED_SHOW_SETTING = "key_need_show_setting";
    /**
     * Formats the record time with one decimal place. onCreate sets rounding to DOWN, so 2.37 is
     * shown as "2.3" rather than "2.4".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0.0");
    /**
     * Package-visible and created once in onCreateView. It stays null while no activity is
     * available, and every popup-dependent update checks it first.
     */
    PopupWindow popupWindow;
    private final OrientationRotator rotator = new OrientationRotator();
    /**
     * Last value passed to setMode: 0 is photo, 1 is recording, 2 is paused. onClick reads it to
     * choose the analytics label for a camera flip.
     */
    private int cameraMode;
    private boolean needShowSetting = true;
    /**
     * Set by setSelectionList and cleared by startRecording, undoLastSection and finishRecording.
     * While it is true, onRecordFinish does not end the recording.
     */
    private boolean selectionDirty = false;
    /**
     * Set when AFTER_START_PREVIEW arrives before the popup or camera fragment exists.
     * createPopupWindow then applies the flash state once both are available.
     */
    private boolean pendingPreviewUpdate = false;
    private View popupContentView;
    private CameraFragment cameraFragment;
    private ActivityCamera cameraActivity;
    private ImageView flashIcon;
    private ImageView frontFlashIcon;
    private ImageView touchIcon;
    private ImageView delayIcon;
    private TextView flashLabel;
    private TextView frontFlashLabel;
    private TextView touchLabel;
    private TextView delayLabel;
    private View closeButton;
    private View moreButton;
    private View rotateButton;
    /**
     * Stamped by the popup's dismiss listener, so that a more tap within 100 ms of the popup
     * closing is ignored instead of reopening it.
     */
    long lastMoreClickTime = 0;
    private View flashItem;
    private View frontFlashItem;
    private TakeVideoBar takeVideoBar;
    private ImageView ratioButton;
    private TwinkleTextView recordTimeView;
    /**
     * Last tenth-step value drawn by refreshRecordTime. It limits text updates to moments when the
     * shown figure can change.
     */
    private long lastRecordSecond = 0;

    /**
     * Chooses bar icons and record-time colour from the stored photo ratio. 4:3 follows
     * ScreenMetrics.useDarkIconsForRatio43, 1:1 always uses dark icons, and any other ratio uses
     * light ones. It needs the views from onCreateView.
     */
    public void updateRatioIcons() {
        // The ratio is compared exactly with the float value of 4f/3f (1.3333334F), so the stored
        // preference must hold that exact float for the 4:3 branch to be taken.
        float photoRatio = CameraPrefs.photoRatioPref.getFloatValue();
        // 4:3
        if (photoRatio == 1.3333334F) {
            if (ScreenMetrics.useDarkIconsForRatio43) {
                ratioButton.setBackgroundResource(R.drawable.meitu_camera__setting_ratio43_btn_dark);
                closeButton.setBackgroundResource(R.drawable.meitu_camera__close_btn_dark);
                rotateButton.setBackgroundResource(R.drawable.meitu_camera__rotate_btn_dark);
                moreButton.setBackgroundResource(R.drawable.meitu_camera__more_btn_dark);
                recordTimeView.setTextColor(Color.BLACK);
            } else {
                ratioButton.setBackgroundResource(R.drawable.meitu_camera__setting_ratio43_btn_released);
                closeButton.setBackgroundResource(R.drawable.meitu_camera__close_btn_released);
                rotateButton.setBackgroundResource(R.drawable.meitu_camera__rotate_btn_released);
                moreButton.setBackgroundResource(R.drawable.meitu_camera__more_btn_released);
                recordTimeView.setTextColor(Color.WHITE);
            }
        } else if (photoRatio == 1.0F) { // 1:1
            ratioButton.setBackgroundResource(R.drawable.meitu_camera__setting_ratio11_btn_dark);
            closeButton.setBackgroundResource(R.drawable.meitu_camera__close_btn_dark);
            rotateButton.setBackgroundResource(R.drawable.meitu_camera__rotate_btn_dark);
            moreButton.setBackgroundResource(R.drawable.meitu_camera__more_btn_dark);
            recordTimeView.setTextColor(Color.BLACK);
        } else {
            ratioButton.setBackgroundResource(R.drawable.meitu_camera__setting_ratio16_9_btn_released);
            closeButton.setBackgroundResource(R.drawable.meitu_camera__close_btn_released);
            rotateButton.setBackgroundResource(R.drawable.meitu_camera__rotate_btn_released);
            moreButton.setBackgroundResource(R.drawable.meitu_camera__more_btn_released);
            recordTimeView.setTextColor(Color.WHITE);
        }
    }

    /**
     * Packs the variant and the settings flag into arguments so they survive re-creation. onCreate
     * reads the flag back before onCreateView uses it.
     */
    public static EffectPopupController newInstance(int variant, boolean needShowSetting) {
        EffectPopupController fragment = new EffectPopupController();

        Bundle args = new Bundle();
        args.putInt("key_camera_variant", variant);
        args.putBoolean(KEY_NEED_SHOW_SETTING, needShowSetting);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registers with the app's own camera event bus, not greenrobot's default bus. onDetach undoes
     * this.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        com.renvozo.app.meitucamera.event.EventBus.getInstance().register(this);
    }


    /**
     * Drops the host references before unregistering, so later callbacks find them null and skip
     * host calls.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        cameraActivity = null;
        cameraFragment = null;
        com.renvozo.app.meitucamera.event.EventBus.getInstance().unregister(this);
    }

    /**
     * Runs after onCreateView. The host and camera fragment are captured only when the context is
     * ActivityCamera; otherwise both stay null and every guarded action becomes a no-op.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isAdded()) {
            Context context = getContext();
            if (context instanceof ActivityCamera) {
                cameraActivity = (ActivityCamera) context;
                // Looks up the camera fragment by the tag "FragmentCamera". If nothing has that
                // tag, cameraFragment is null.
                cameraFragment = (CameraFragment) ((ActivityCamera) context).getSupportFragmentManager().findFragmentByTag("FragmentCamera");
            }
        }
    }

    /**
     * Inflates the bar, wires the click listeners, hides the ratio and more buttons when settings
     * are disabled, and prepares the video bar hidden by alpha. It then builds the popup if none
     * exists yet.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meitu_camera__fragment_top_menu, container, false);

        closeButton = view.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);
        moreButton = view.findViewById(R.id.more_btn);
        moreButton.setOnClickListener(this);

        ratioButton = (ImageView) view.findViewById(R.id.ratio_btn);
        ratioButton.setOnClickListener(this);
        ratioButton.setVisibility(needShowSetting ? View.VISIBLE : View.GONE);
        moreButton.setVisibility(needShowSetting ? View.VISIBLE : View.GONE);
        // The video bar is given a total of 15 and left VISIBLE but fully transparent. setMode
        // reveals it by changing alpha, so layout space stays reserved.
        takeVideoBar = (TakeVideoBar) view.findViewById(R.id.take_video_bar);
        takeVideoBar.setITakeController(this);
        takeVideoBar.setTotalTime(15);
        takeVideoBar.setNeedToDrawLimitLine(false);
        takeVideoBar.setVisibility(View.VISIBLE);
        takeVideoBar.setAlpha(0.0f);
        recordTimeView = (TwinkleTextView) view.findViewById(R.id.tv_record_time);
        rotateButton = view.findViewById(R.id.rotate_btn);
        // The tag holds the current facing value and is rewritten after each flip.
        rotateButton.setTag(CameraPrefs.cameraFacingPref.getIntValue());
        // A device without both a front and a back camera never gets a rotate listener, and its
        // button is left out of the rotator.
        boolean hasCamera = CameraConfig.hasFrontAndBackCamera(BaseApplication.getApplication());

        if (!hasCamera) {
            rotateButton.setVisibility(View.GONE);
        } else {
            rotateButton.setVisibility(View.VISIBLE);
            rotateButton.setOnClickListener(this);
        }

        // These views are handed to the orientation rotator, which is registered in onCreate and
        // unregistered in onDestroy.
        rotator.addRotatingView(closeButton)
                .addRotatingView(moreButton)
                .addRotatingView(ratioButton);

        if (hasCamera) {
            rotator.addRotatingView(rotateButton);
        }

        updateRatioIcons();

        // Built only once. Because cameraFragment is assigned later in onViewCreated, on a first
        // creation the pendingPreviewUpdate step inside createPopupWindow finds no camera
        // fragment.
        if (popupWindow == null) {
            popupWindow = createPopupWindow();
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_NEED_SHOW_SETTING, needShowSetting);
    }

    /**
     * Restores needShowSetting from saved state when present; otherwise it comes from the
     * arguments, defaulting to true. This must happen before onCreateView reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rotator.register();
        if (savedInstanceState == null) {
            Bundle args = getArguments();

            if (args != null) {
                needShowSetting = args.getBoolean(KEY_NEED_SHOW_SETTING, true);
            }
        } else {
            needShowSetting = savedInstanceState.getBoolean(KEY_NEED_SHOW_SETTING);
        }

        // Rounding down keeps the shown time from reaching the next tenth early; for example,
        // 14.96 shows as "14.9".
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rotator.unregister();
    }

    /**
     * Central click handler for the bar buttons and the popup items. Each branch updates a
     * preference first, then the camera, the toast and the item's appearance.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();

        if (vid == R.id.close_btn) { // 关闭
            if (cameraActivity != null) {
                cameraActivity.handleBackPressed();
            }
        } else if (vid == R.id.rotate_btn) { // 翻转摄像头
            // The facing preference is advanced before switchCamera, and the tag and front-flash
            // item are then refreshed from the new value.
            CameraPrefs.cameraFacingPref.selectNextValue();
            if (cameraFragment != null) {
                cameraFragment.switchCamera();
            }
            rotateButton.setTag(CameraPrefs.cameraFacingPref.getIntValue());
            updateFrontFlashItem(CameraPrefs.frontFlashMeituDevicePref.getStringValue(),
                    CameraPrefs.cameraFacingPref.getIntValue().intValue() == Camera.CameraInfo.CAMERA_FACING_FRONT);

            // Mode 2 (paused recording) reports a different page label from the other modes. The
            // event strings are passed unchanged.
            if (cameraMode == 2) {
                EventReporter.reportEventWithParam(CameraStatEvents.CAMERA_PHOTO_PAGE_ICON,
                        "\u89c6\u9891\u6682\u505c\u9875",
                        "\u7ffb\u8f6c");
            } else {
                EventReporter.reportEventWithParam(CameraStatEvents.CAMERA_PHOTO_PAGE_ICON,
                        "\u521d\u59cb\u53d6\u666f\u9875",
                        "\u7ffb\u8f6c");
            }
        } else if (vid == R.id.more_btn) {
            long clickTime = System.currentTimeMillis();

            // Ignores a more tap within 100 ms of the popup's dismissal, as recorded by the
            // dismiss listener.
            if (clickTime - lastMoreClickTime < 100) {
                return;
            }

            showMoreMenu();
        } else if (vid == R.id.ratio_btn) {
            // The ratio cannot change while the face-tune state is active or when there is no host
            // activity. Repeated taps within 500 ms are dropped by ClickThrottle.
            if (cameraActivity != null && !cameraActivity.isFaceTuneActive()) {
                // defencing for rapid tap

                if (ClickThrottle.isRepeatedClick(500)) {
                    return;
                }
                CameraPrefs.photoRatioPref.selectNextValue();

                // The host refreshes its fragments for the new ratio before this bar redraws its
                // own icons.
                cameraActivity.refreshFragmentsState();


                updateRatioIcons();
                EventReporter.reportEventWithParam(CameraStatEvents.CAMERA_PHOTO_PAGE_ICON,
                        "\u521d\u59cb\u53d6\u666f\u9875",
                        "\u6bd4\u4f8b");
            }
        } else if (vid == R.id.ll_flash_light) {
            if (cameraFragment != null) {
                // With the front camera this item toggles the fill light between on and off. With
                // the back camera it steps through the flash modes.
                if (cameraFragment.isFrontFacing()) {

                    String currentCfMeiTuPrefValue = CameraPrefs.frontFlashMeituPref.getStringValue();
                    // The label text, not the stored preference, decides the current state when
                    // the label exists. A label showing the fill-light-open string counts as "on";
                    // any other text counts as "off".
                    if (flashLabel != null) {
                        currentCfMeiTuPrefValue = flashLabel.getText().toString().equals(BaseApplication.getApplication().getString(R.string.meitu_camera__menu_fill_light_open))
                                ? "on"
                                : "off";
                    }

                    String nextFlashModeVal;
                    if (currentCfMeiTuPrefValue.equals("on")) {
                        nextFlashModeVal = "off";

                        // When the fill light is turned off, a temporary "on" is also cleared.
                        // Otherwise updateFlashFromPrefs, which prefers a temporary "on", would
                        // show it as on again.
                        if (CameraPrefs.tempFrontFlashPref.getStringValue().equals("on")) {
                            CameraPrefs.tempFrontFlashPref.selectValue("off");
                        }
                    } else {
                        nextFlashModeVal = "on";
                    }

                    CameraPrefs.frontFlashMeituPref.selectValue(nextFlashModeVal);

                    int toastResId = "on".equals(nextFlashModeVal) ? R.string.meitu_camera__fill_light_open
                            : R.string.meitu_camera__fill_light_close;
                    
                    if (toastResId > 0) {
                        showToast(toastResId);
                    }

                    updateFlashItem(nextFlashModeVal, true);
                    if (cameraActivity != null) {
                        // Turning the light on applies the brightness of the currently selected
                        // sticker at its inner AR index. If no sticker, selector or sticker
                        // fragment exists, no brightness is set. Turning it off clears the effect.
                        if (nextFlashModeVal.equals("on")) {
                            StickerSelectorFragment effectFragment = cameraActivity.getStickerFragment();
                            if (effectFragment != null) {
                                MaterialSelector panel = effectFragment.getMaterialPresenter();
                                if (panel != null) {
                                    CameraSticker stickerInfo = (CameraSticker) panel.getSelectedMaterial();
                                    if (stickerInfo != null) {
                                        cameraActivity.setFrontFlashBrightness(stickerInfo.getFrontFlashBrightness(stickerInfo.getInnerARIndex()));
                                    }
                                }
                            }
                        } else {
                            cameraActivity.clearFlashEffect();
                        }
                    }
                } else {
                    // Steps through the back-flash values in the preference's order. A mode
                    // outside on, off, auto and torch gets no toast, because resId stays 0.
                    CameraPrefs.flashLightPref.selectNextValue();
                    String flashMode = CameraPrefs.flashLightPref.getStringValue();
                    int resId = 0;
                    
                    if ("on".equals(flashMode)) {
                        resId = R.string.meitu_camera__flash_open;
                    } else if ("off".equals(flashMode)) {
                        resId = R.string.meitu_camera__flash_close;
                    } else if ("auto".equals(flashMode)) {
                        resId = R.string.meitu_camera__flash_auto;
                    } else if ("torch".equals(flashMode)) {
                        resId = R.string.meitu_camera__flash_torch;
                    }
                    
                    if (resId > 0) {
                        showToast(resId);
                    }

                    // The camera receives the mode before the popup item is redrawn.
                    cameraFragment.setFlashMode(flashMode);
                    updateFlashItem(flashMode, false);
                }
            }
        } else if (vid == R.id.ll_meitu_front_flash_light) {
            if (cameraFragment != null) {
                // Steps the front-flash device preference. For this item "on" is announced with
                // the torch message, matching torchModeIcons.
                CameraPrefs.frontFlashMeituDevicePref.selectNextValue();
                String flashMode = CameraPrefs.frontFlashMeituDevicePref.getStringValue();
                int resId = 0;

                if ("on".equals(flashMode)) {
                    resId = R.string.meitu_camera__flash_torch;
                } else if ("off".equals(flashMode)) {
                    resId = R.string.meitu_camera__flash_close;
                } else if ("auto".equals(flashMode)) {
                    resId = R.string.meitu_camera__flash_auto;
                }

                if (resId > 0) {
                    showToast(resId);
                }

                updateFrontFlashItem(flashMode, true);

                cameraFragment.setFlashMode(flashMode);
            }
        } else if (vid == R.id.ll_touch) {
            // originValue is the new state, the inverse of the stored one. The toast is shown
            // before it is saved and drawn.
            boolean originValue = !CameraPrefs.autoTouchPref.getBooleanValue();
            int resId = originValue ? R.string.meitu_camera__touch_take_photo_open
                    : R.string.meitu_camera__touch_take_photo_close;
            
            showToast(resId);
            CameraPrefs.autoTouchPref.selectValue(Boolean.valueOf(originValue));
            setTouchSelected(originValue);
        } else if (vid == R.id.ll_delay) {
            // After stepping, only the values 3, 6 and 0 produce a toast. updateDelayItem likewise
            // redraws only for those three values.
            CameraPrefs.delayPhotographPref.selectNextValue();
            
            int value = CameraPrefs.delayPhotographPref.getIntValue();
            int resId = 0;
            
            if (value == 3) {
                resId = R.string.meitu_camera__take_photo_delay_3s;
            } else if (value == 6) {
                resId = R.string.meitu_camera__take_photo_delay_6s;
            } else if (value == 0) {
                resId = R.string.meitu_camera__take_photo_delay_close;
            }
            
            if (resId > 0) {
                showToast(resId);
            }
            
            updateDelayItem(CameraPrefs.delayPhotographPref.getIntValue().intValue());
        } else if (vid == R.id.ll_setting) {
            Activity activity = getSafeActivity();
            
            if (activity != null) {
                // Opens the settings screen by action name, restricted to this app's package. The
                // extra marks the entry as coming from the camera preview, and the popup is closed
                // afterwards.
                Intent intent = new Intent("com.renvozo.app.meitucamera.ActivityCameraSetting");
                intent.setPackage(BaseApplication.getApplication().getPackageName());

                intent.putExtra("extra_enter_camera_setting_from_camera_preview", true);

                activity.startActivity(intent);
                dismissPopup();
            }
        }
    }

    /**
     * Applies a sticker-driven front-flash request. The request is always recorded in the
     * temporary preference. If the user's own fill light is on, only an enable changes anything,
     * so a disable leaves the user's light in place.
     */
    public void setFrontFlash(boolean enable, float brightness) {
        if (cameraFragment != null && cameraActivity != null) {
            String flashMode = enable ? "on" :
                    "off";
            
            // Written before the branches, so updateFlashFromPrefs sees this request on the next
            // preview start.
            CameraPrefs.tempFrontFlashPref.selectValue(flashMode);
            if (CameraPrefs.frontFlashMeituPref.getStringValue()
                    .equals("on")) {
                if (enable) { // use meitu flash light
                    updateFlashItem("on", cameraFragment.isFrontFacing());
                    cameraActivity.setFrontFlashBrightness(brightness);
                }
            } else {
                // With the user's fill light off, the item mirrors the request: brightness is
                // applied for "on" and the effect is cleared for "off".
                updateFlashItem(flashMode, cameraFragment.isFrontFacing());
                if (cameraActivity != null) {
                    if (flashMode.equals("on")) {
                        cameraActivity.setFrontFlashBrightness(brightness);
                    } else {
                        cameraActivity.clearFlashEffect();
                    }
                }
            }
        }
    }

    /**
     * Redraws every popup item from stored preferences. It is run while the popup is being built,
     * so it relies on the popup's views already being found.
     */
    private void refreshFromSettings() {
        boolean isFrontCamera = CameraPrefs.cameraFacingPref.getIntValue().intValue() == Camera.CameraInfo.CAMERA_FACING_FRONT;

        // The argument is the back-facing flag, which is why the front check is negated.
        updateFlashFromPrefs(!isFrontCamera);
        updateFrontFlashItem(CameraPrefs.frontFlashMeituDevicePref.getStringValue(), isFrontCamera);
        setTouchSelected(CameraPrefs.autoTouchPref.getBooleanValue().booleanValue());
        updateDelayItem(CameraPrefs.delayPhotographPref.getIntValue().intValue());
    }

    /**
     * Shows the front-flash item only on devices that pass the DeviceHelper check and only while
     * the front camera is active. The tag records the mode that is shown. It does nothing before
     * the popup exists, because the item views are created with it.
     */
    private void updateFrontFlashItem(String flashMode, boolean isFront) {
        if (popupWindow != null) {
            if (!DeviceHelper.isMeituDevice()) {
                frontFlashItem.setVisibility(View.GONE);
            } else {
                if (isFront) {
                    frontFlashItem.setVisibility(View.VISIBLE);
                    Integer resId = torchModeIcons.get(flashMode);

                    frontFlashIcon.setBackgroundResource(resId);

                    // The label starts in the unselected colour. Only "auto" and "on" switch it to
                    // the selected colour, so "off" stays unselected.
                    frontFlashLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(),
                            R.color.meitu_camera__settings_unselected));

                    if ("auto".equals(flashMode)) {
                        frontFlashLabel.setText(R.string.meitu_camera__menu_flash_auto);
                        frontFlashLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(),
                                R.color.meitu_camera__settings_selected));
                        frontFlashItem.setTag("auto");
                    } else if ("on".equals(flashMode)) {

                        frontFlashLabel.setText(R.string.meitu_camera__menu_flash_torch);
                        frontFlashLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(),
                                R.color.meitu_camera__settings_selected));
                        frontFlashItem.setTag("on");
                    } else if ("off".equals(flashMode)) {
                        frontFlashLabel.setText(R.string.meitu_camera__menu_flash_close);
                        frontFlashItem.setTag("off");
                    }
                } else {
                    frontFlashItem.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Redraws the flash item for a mode. In front mode the item is hidden, uses the two-value
     * fill-light icons and accepts only "on" and "off". Otherwise it is shown with the back-flash
     * icons and labels. The tag stores the mode that is shown.
     */
    private void updateFlashItem(String flashMode, boolean isFront) {
        if (isFront) {
            if (flashItem != null) {
                flashItem.setVisibility(View.GONE);
            }
        } else {
            if (flashItem != null) {
                flashItem.setVisibility(View.VISIBLE);
            }
        }

        if (flashIcon != null) {
            Integer resId;
            // Front and back use separate icon maps because the same "on" key means fill light in
            // front mode and flash in back mode.
            if (isFront) {
                resId = assistantLightIcons.get(flashMode);
            } else {
                resId = flashModeIcons.get(flashMode);
            }

            flashIcon.setBackgroundResource(resId);
        }

        if (flashLabel != null) {
            if (isFront) {

                if ("on".equals(flashMode)) {
                    flashLabel.setText(R.string.meitu_camera__menu_fill_light_open);
                    flashLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(),
                            R.color.meitu_camera__settings_selected));
                    flashItem.setTag("on");
                } else if ("off".equals(flashMode)) {
                    flashLabel.setText(R.string.meitu_camera__menu_fill_light_close);
                    flashLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(),
                            R.color.meitu_camera__settings_unselected));
                    flashItem.setTag("off");
                }

            } else {
                // Reset to the unselected colour first, so that switching to "off" does not keep
                // the highlight from an earlier mode.
                flashLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(),
                        R.color.meitu_camera__settings_unselected));
                if ("auto".equals(flashMode)) {
                    flashLabel.setText(R.string.meitu_camera__menu_flash_auto);
                    flashLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(),
                            R.color.meitu_camera__settings_selected));
                    flashItem.setTag("auto");
                } else if ("on".equals(flashMode)) {
                    flashLabel.setText(R.string.meitu_camera__menu_flash_open);
                    flashLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(),
                            R.color.meitu_camera__settings_selected));
                    flashItem.setTag("on");
                } else if ("off".equals(flashMode)) {
                    flashLabel.setText(R.string.meitu_camera__menu_flash_close);
                    flashItem.setTag("off");
                } else if ("torch".equals(flashMode)) {
                    flashLabel.setText(R.string.meitu_camera__menu_flash_torch);
                    flashLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(),
                            R.color.meitu_camera__settings_selected));
                    flashItem.setTag("torch");
                }
            }
        }

    }

    /**
     * Sets the timer icon, selected state and label for 0, 3 or 6. Any other value leaves the item
     * as it was.
     */
    private void updateDelayItem(int delayTimes) {

        if (delayTimes == 0) {

            Drawable drawableTime0 = ContextCompat.getDrawable(BaseApplication.getApplication(),
                    R.drawable.meitu_camera__setting_time0_btn_released);
            if (drawableTime0 != null)
                ViewCompat.setBackground(delayIcon, drawableTime0);


            // Zero means the timer is off, so the icon is deselected and the label uses the
            // unselected colour. The 3 and 6 branches select both.
            delayIcon.setSelected(false);
            
            delayLabel.setText(R.string.meitu_camera__selfie_camera_timming_close);
            delayLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(),
                    R.color.meitu_camera__settings_unselected));

        } else if (3 == delayTimes) {
            Drawable drawableTime3 = ContextCompat.getDrawable(BaseApplication.getApplication(),
                    R.drawable.meitu_camera__setting_time3_btn_released);
            if (drawableTime3 != null)
                ViewCompat.setBackground(delayIcon, drawableTime3);

            delayIcon.setSelected(true);

            delayLabel.setText(R.string.meitu_camera__selfie_camera_timming_three);
            delayLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(),
                    R.color.meitu_camera__settings_selected));

        } else if (6 == delayTimes) {

            Drawable drawableTime6 = ContextCompat.getDrawable(BaseApplication.getApplication(),
                    R.drawable.meitu_camera__setting_time6_btn_released);
            if (drawableTime6 != null)
                ViewCompat.setBackground(delayIcon, drawableTime6);

            delayIcon.setSelected(true);

            delayLabel.setText(R.string.meitu_camera__selfie_camera_timming_six);
            delayLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(),
                    R.color.meitu_camera__settings_selected));

        }

    }

    /**
     * Mirrors the touch-to-shoot flag on the icon's selected state and the label colour.
     */
    private void setTouchSelected(boolean selected) {
        touchIcon.setSelected(selected);

        if (selected) {
            touchLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(),
                    R.color.meitu_camera__settings_selected));
        } else {
            touchLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(),
                    R.color.meitu_camera__settings_unselected));
        }
    }

    /**
     * Builds the settings popup and returns it. The return value is null when no activity is
     * available. The field is assigned at the start, so the popupWindow guard in
     * updateFrontFlashItem already passes during refreshFromSettings.
     */
    private PopupWindow createPopupWindow() {
        PopupWindow result = null;
        Activity activity = getSafeActivity();
        
        if (activity != null) {
            popupWindow = new PopupWindow(activity);
            popupWindow.setAnimationStyle(R.style.meitu_camera__flash_pop_anim);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            // 触摸浮层时执行点击并通知监听者，不消费事件
            popupWindow.setTouchInterceptor((touchedView, event) -> {
                touchedView.performClick();
                EventBus.getDefault().post(new PingEvent());
                return false;
            });

            // Full screen width minus 12 dp on each side. For example, 1080 px at density 3 gives
            // 1080 - 72 = 1008 px.
            int width = (int) (getResources().getDisplayMetrics().widthPixels
                    - 2.0f * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    12,
                    getResources().getDisplayMetrics()));
            popupWindow.setWidth(width);
            // The fixed 93 dp height replaces the WRAP_CONTENT height set above.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    93,
                    getResources().getDisplayMetrics());
            popupWindow.setHeight(height);
            popupContentView = View.inflate(activity, R.layout.meitu_camera__settings, null);
            flashItem = popupContentView.findViewById(R.id.ll_flash_light);
            flashItem.setOnClickListener(this);

            frontFlashItem = popupContentView.findViewById(R.id.ll_meitu_front_flash_light);
            frontFlashItem.setOnClickListener(this);
            popupContentView.findViewById(R.id.ll_touch).setOnClickListener(this);
            popupContentView.findViewById(R.id.ll_delay).setOnClickListener(this);
            popupContentView.findViewById(R.id.ll_setting).setOnClickListener(this);
            flashIcon = (ImageView) popupContentView.findViewById(R.id.btn_flash_light);
            flashLabel = (TextView) popupContentView.findViewById(R.id.tv_flash_light);
            frontFlashIcon = (ImageView) popupContentView.findViewById(R.id.btn_meitu_front_flash_light);
            frontFlashLabel = (TextView) popupContentView.findViewById(R.id.tv_meitu_front_flash_light);
            // Applies a preview-start update that arrived before the popup existed, but only when
            // the camera fragment is already known.
            if (pendingPreviewUpdate && cameraFragment != null) {
                updateFlashFromPrefs(cameraFragment.isBackFacing());
            }
            touchIcon = (ImageView) popupContentView.findViewById(R.id.btn_touch);
            touchLabel = (TextView) popupContentView.findViewById(R.id.tv_touch);
            delayIcon = (ImageView) popupContentView.findViewById(R.id.btn_delay);
            delayLabel = (TextView) popupContentView.findViewById(R.id.tv_delay);
            // Runs after all item views are found, because each update method writes to them
            // directly.
            refreshFromSettings();

            popupWindow.setContentView(popupContentView);
            // Dismissal posts IntValueEvent(1), the counterpart of the 0 posted when the popup is
            // shown, and stamps the time used by the more-button guard.
            popupWindow.setOnDismissListener(() -> {
                EventBus.getDefault().post(new IntValueEvent(1));
                lastMoreClickTime = System.currentTimeMillis();
            });
            result = popupWindow;
        }
        return result;
    }

    /**
     * Toasts go through the host activity and are skipped silently when it is detached.
     */
    private void showToast(int resId) {
        if (cameraActivity != null) {
            cameraActivity.showStateToast(resId);
        }
    }

    /**
     * Only AFTER_START_PREVIEW counts as a preview event here.
     */
    public boolean isPreviewEvent(CameraEvent event) {
        return event == CameraEvent.AFTER_START_PREVIEW;
    }

    /**
     * Returns true only for AFTER_START_PREVIEW. That event refreshes the flash item at once when
     * both the popup and the camera fragment exist; otherwise the update is deferred by
     * pendingPreviewUpdate.
     */
    @Override
    public boolean onCameraEvent(CameraEvent event) {
        boolean consumed = false;

        if (isPreviewEvent(event)) {
            switch (event) {
                case AFTER_START_PREVIEW:

                    if (cameraFragment != null && popupWindow != null) {
                        updateFlashFromPrefs(cameraFragment.isBackFacing());
                    } else {
                        pendingPreviewUpdate = true;
                    }

                    consumed = true;
                    break;
                default:
                    break;
            }
        }

        return consumed;
    }

    /**
     * With the front camera, a temporary "on" from a sticker takes priority over the user's
     * fill-light preference. With the back camera, only the back flash preference counts.
     */
    private void updateFlashFromPrefs(boolean isBackFacing) {
        String flashModePref;

        if (!isBackFacing) {
            if ("on".equals(CameraPrefs.tempFrontFlashPref.getStringValue())) {
                flashModePref = CameraPrefs.tempFrontFlashPref.getStringValue();
            } else {
                flashModePref = CameraPrefs.frontFlashMeituPref.getStringValue();
            }

            updateFlashItem(flashModePref, true);
        } else {
            flashModePref = CameraPrefs.flashLightPref.getStringValue();
            updateFlashItem(flashModePref, false);
        }
    }

    /**
     * 设置当前模式
     * 0: 拍照, 1: 录制中, 2: 录制暂停
     * */
    public void setMode(int mode) {
        // Stored first so that onClick can read the mode. All views used below come from
        // onCreateView, so this must not run before the view exists.
        cameraMode = mode;

        switch (mode) {
            case 0: {
                recordTimeView.stopBlinking();
                takeVideoBar.setAlpha(0.0f);
                takeVideoBar.invalidate();
                recordTimeView.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);

                // Ratio and more return in photo mode only if settings are enabled. Modes 1 and 2
                // always hide them.
                if (needShowSetting) {
                    ratioButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.VISIBLE);
                }
            }
            break;
            case 1: {
                recordTimeView.setVisibility(View.VISIBLE);
                recordTimeView.startBlinking();
                takeVideoBar.setAlpha(1.0f);
                takeVideoBar.invalidate();
                closeButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
                ratioButton.setVisibility(View.GONE);
            }
            break;
            case 2: {
                recordTimeView.setVisibility(View.VISIBLE);
                recordTimeView.stopBlinking();
                takeVideoBar.setAlpha(1.0f);
                takeVideoBar.invalidate();
                closeButton.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.GONE);
                ratioButton.setVisibility(View.GONE);
            }
            break;
            default:
                break;
        }

        // The rotate button is shown again only when the camera fragment is known and the device
        // has both cameras. It is hidden while recording and visible in photo and paused modes.
        if (cameraFragment != null && CameraConfig.hasFrontAndBackCamera(BaseApplication.getApplication())) {
            switch (mode) {
                case 0:
                case 2:
                    rotateButton.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    rotateButton.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Returns the bar to photo mode and clears the recorded sections. The time refresh with zero
     * duration then hides the time label.
     */
    public void reset() {
        setMode(0);
        if (takeVideoBar != null) {
            takeVideoBar.clearSections();
            refreshRecordTime();
        }
    }

    /**
     * Opens the popup at the top end of the screen, 12 dp from the edge and 55.5 dp down. On notch
     * devices it moves lower by the status bar height; for example, at density 3 the offset is 166
     * px plus that height.
     */
    private void showMoreMenu() {
        if (popupWindow != null) {
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    12,
                    getResources().getDisplayMetrics());
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    55.5f,
                    getResources().getDisplayMetrics());
            int actualHeight = NotchHelper.isNotchDevice()
                    ? height + StatusBarHelper.getStatusBarHeight()
                    : height;
            
            Activity activity = getSafeActivity();

            if (activity != null) {
                View view = getView();
                if (view != null) {
                    // Posting to the view delays showing the popup until the view's message queue
                    // runs. The show event and analytics are sent from inside the posted task.
                    view.post(() -> {
                        popupWindow.showAtLocation(activity.getWindow().getDecorView(),
                                Gravity.TOP | Gravity.END, margin, actualHeight);
                        EventBus.getDefault().post(new IntValueEvent(0));
                        EventReporter.reportEventWithParam(CameraStatEvents.CAMERA_PHOTO_PAGE_ICON,
                                "\u521d\u59cb\u53d6\u666f\u9875",
                                "\u66f4\u591a");
                    });
                }
            }
        }
    }

    /**
     * Returns true only when a showing popup was actually dismissed, so the caller can tell
     * whether anything was closed.
     */
    public boolean dismissPopup() {
        boolean consumed = false;

        if (getSafeActivity() != null && popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                consumed = true;
            }
        }

        return consumed;
    }

    /**
     * Returns null when the video bar has not been created.
     */
    public List<Long> getSelectionList() {
        return takeVideoBar != null ? takeVideoBar.getSelectionList() : null;
    }

    /**
     * Marks the selection as changed even if the bar does not exist yet. This suppresses endRecord
     * in onRecordFinish until a record action clears the flag.
     */
    public void setSelectionList(ArrayList<Long> selections) {
        selectionDirty = true;

        if (takeVideoBar != null) {
            takeVideoBar.setSelectionList(selections);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debug.log("FragmentTopMenu", "onActivityResult: requestCode: " + requestCode + " ;resultCode: " + resultCode);
    }

    /**
     * True only when the bar's cursor has moved from zero and the video cache directory exists. It
     * needs the bar from onCreateView.
     */
    public boolean hasVideoCache() {
        return takeVideoBar.getCursorPos() != 0.0f
                ? FileUtils.isFileExist(CacheDirs.getVideoDir())
                : false;
    }

    /**
     * Returns zero when there is no video bar.
     */
    public long getRemainingDuration() {
        return takeVideoBar != null ? takeVideoBar.getRemainDuration() : 0;
    }

    @Override
    public void onRecordStart() {

    }

    @Override
    public void onRecordStop() {

    }

    /**
     * Ends the recording through the host unless the selection was changed or this call comes
     * within 300 ms of the previous isRapidRepeat call.
     */
    @Override
    public void onRecordFinish() {
        if (!selectionDirty && !isRapidRepeat()) {
            if (cameraActivity != null) {
                cameraActivity.endRecord();
            }
        }
    }

    /**
     * Despite its name, it removes the last recorded segment and returns true on every path. With
     * a sticker active, it also drops the host's last section id. The segment file is deleted on a
     * pool thread, and only its pending parameters are removed on the calling thread.
     */
    @Override
    public boolean isRecordAllowed() {
        if (cameraFragment != null) {
            CameraStateHolder holder = CameraStateHolder.getInstance();
            CameraSticker sticker = holder.sticker.value;

            if (sticker != null) {
                if (cameraActivity != null) {
                    if (cameraActivity.videoSectionIds.size() > 0) {
                        cameraActivity.videoSectionIds.remove(cameraActivity.videoSectionIds.size() - 1);
                    }
                }
            }

            String path = cameraFragment.getCaptureController().removeLastSegment();

            if (!TextUtils.isEmpty(path)) {
                cameraFragment.removePendingParams(path);
            }
            // The path is captured before the background task runs, so the deletion targets the
            // segment removed here.
            ThreadPool.getInstance().execute(() -> {
                if (!TextUtils.isEmpty(path) && !FileUtils.deleteFile(path)) {
                    Debug.log("FragmentTopMenu", "delete file failed.");
                }
            });
        }
        return true;
    }

    //上次双击时间
    private static long lastRapidTime = 0;

    /**
     * 是否在快速点击
     * @return true:是快速点击;false:反之
     */
    synchronized public static boolean isRapidRepeat() {
        // Uses a 300 ms window and shares the static timestamp with the other overload.
        return isRapidRepeat(300);
    }

    /**
     * 是否在快速点击
     * @param intervalTime 间隔时间大于间隔时间则不被认为快速点击
     * @return true:是快速点击;false:反之
     */
    synchronized public static boolean isRapidRepeat(int intervalTime) {
        // Every call stores its time, even a call that returns false, so the next check measures
        // from here. For example, calls at 1000 and 1200 ms with a 300 ms window return true. If
        // the clock moves backwards, the call is not counted as a repeat.
        long now = System.currentTimeMillis();
        boolean isRepeat = false;
        if (now >= lastRapidTime) {
            isRepeat = now - lastRapidTime < intervalTime;
        }
        // 储存此次点击的时间
        lastRapidTime = now;
        return isRepeat;
    }

    @Override
    public void onProgressChanged(int millisecond) {

    }

    /**
     * Updates the host's record state for each code the bar reports. Code 0 also resets the host
     * when no sections remain and the host is not in mode 0. Codes 0 and 1 disable recording, and
     * code 2 enables it.
     */
    @Override
    public void onSectionDeleted(int delSection) {
        switch (delSection) {
            case 0:
                if (takeVideoBar != null) {
                    int size = takeVideoBar.getCurrentVideoSectionCount();
                    if (size == 0 && cameraActivity != null) {
                        if (cameraActivity.getCurrentMode() != 0) {
                            cameraActivity.reset();
                        }
                    }
                }
                if (cameraActivity != null) {
                    cameraActivity.setRecordEnabled(false);
                }
                break;
            case 1:
                if (cameraActivity != null) {
                    cameraActivity.setRecordEnabled(false);
                }
                break;
            case 2:
                if (cameraActivity != null) {
                    cameraActivity.setRecordEnabled(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMaxDurationReached() {

    }

    public TakeVideoBar getVideoBar() {
        return takeVideoBar;
    }

    /**
     * start video recording
     */
    public void startRecording() {
        // Starting a new recording clears the selection-changed flag, so its finish can reach
        // endRecord again.
        selectionDirty = false;
        if (takeVideoBar != null) {
            takeVideoBar.start();
        }

        if (recordTimeView != null) {
            recordTimeView.startBlinking();
        }

        if (cameraActivity != null) {
            cameraActivity.setRecordEnabled(false);
        }
    }

    /**
     * undo last recorded section.
     */
    public void undoLastSection() {
        // Clears the same flag, stops the time label's blinking and disables recording through the
        // host.
        selectionDirty = false;
        if (takeVideoBar != null) {
            takeVideoBar.undoLastSection();
        }

        if (recordTimeView != null) {
            recordTimeView.stopBlinking();
        }

        if (cameraActivity != null) {
            cameraActivity.setRecordEnabled(false);
        }
    }

    /**
     * finish video recording
     */
    public void finishRecording() {
        // Clears the selection-changed flag before the bar finishes recording.
        selectionDirty = false;
        if (takeVideoBar != null) {
            takeVideoBar.finishRecording();
        }
    }


    /**
     * refresh video recording time in the top menu
     */
    public void refreshRecordTime() {
        long time;
        if (takeVideoBar != null) {
            time = takeVideoBar.getCurrentVideoDuration();
        } else {
            time = 0L;
        }
        // Dividing by 100 gives tenths when the duration is in milliseconds. For example, 2370
        // gives 23.7, which truncates to the step value 23.
        float mDuration = time / 100.0f;
        long theCurrentSecond = (long) mDuration;

        //只在显示的时长变动时刷新界面
        if (theCurrentSecond != lastRecordSecond || lastRecordSecond == 0) {
            lastRecordSecond = theCurrentSecond;

            // Continuing the example, 23.7 / 10 gives 2.37, which is formatted as "2.3".
            float displayDuration = mDuration / 10f;

            // A non-zero duration below 0.1 is raised to 0.1, so the label appears as soon as
            // recording starts. A duration of zero leaves it hidden.
            if (time > 0 && displayDuration < 0.1) {
                displayDuration = 0.1f;
            }
            // Capped at 15 to match the total time given to the video bar in onCreateView.
            if (displayDuration > 15.0f) {
                displayDuration = 15.0f;
            }

            if (recordTimeView != null) {
                if (displayDuration >= 0.1f) {
                    if (recordTimeView.getVisibility() != View.VISIBLE) {
                        recordTimeView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (recordTimeView.getVisibility() != View.GONE) {
                        recordTimeView.setVisibility(View.GONE);
                    }
                }

                if (displayDuration < 15.0f) {
                    recordTimeView.setText(String.format(getString(R.string.meitu_camera__record_time_tip), decimalFormat.format(displayDuration)));
                } else {
                    recordTimeView.setText(String.format(getString(R.string.meitu_camera__record_time_tip), decimalFormat.format(15.0f)));
                }
            }
        }
    }

    /**
     * Ignored when settings are disabled, so the button cannot come back while needShowSetting is
     * false. It is also ignored before the button exists.
     */
    public void setRatioButtonVisibility(int visibility) {
        if (ratioButton != null && needShowSetting) {
            ratioButton.setVisibility(visibility);
        }
    }

}
