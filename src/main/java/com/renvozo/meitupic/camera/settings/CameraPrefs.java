/*
 * Declares the camera's persisted options as static Option fields. Most name a preferences file, a
 * key, a default and a list of allowed values, and some also pass a trailing boolean. Static
 * initializers run top to bottom when the class loads, so the A/B-test default for the face-lift
 * intensity is computed before its Option is built. After that, the static block registers
 * SingletonProvider's listener with AbTestManager. The nested Option subclasses from
 * CameraSettings and SkinCareSettings fix their own keys and allowed values, so only the default
 * is supplied here.
 */
package com.renvozo.meitupic.camera.settings;

import android.hardware.Camera;
import android.support.v4.util.Pair;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.codingUtil.NumberRange;
import com.renvozo.library.uxkit.util.preference.Option;
import com.renvozo.meitupic.camera.settings.CameraSettings.CameraFacingPref;
import com.renvozo.meitupic.camera.settings.CameraSettings.FlashLightPref;
import com.renvozo.meitupic.camera.settings.CameraSettings.OffAutoOnPref;
import com.renvozo.meitupic.camera.settings.CameraSettings.OnOffPref;
import com.renvozo.meitupic.camera.settings.CameraSettings.PhotoRatioPref;
import com.renvozo.meitupic.camera.settings.CameraSettings.PreviewQualityPref;
import com.renvozo.meitupic.camera.settings.SkinCareSettings.SkinCareLevelPref;
import com.renvozo.meitupic.framework.abtest.AbTestManager;
import com.renvozo.meitupic.framework.abtest.AbTestVariants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * 相机的设置选项
 */
public class CameraPrefs {

    public static final Option<String> userNamePref = new Option<String>(
            "ModularCameraPrefs_flavor_MeituCamera", "camera_user_name", "",
            Collections.singletonList(""), false);

    public static final Option<Boolean> presentWatermarkPref = new Option<Boolean>(
            "ModularCameraPrefs_flavor_MeituCamera", "add_presented_watermark_for_ar", Option.TRUE,
            true);

    public static final Option<Boolean> saveOriginalPref = new Option<Boolean>(
            "ModularCameraPrefs_flavor_MeituCamera", "key_camera_save_original_picture", false);

    public static final Option<Boolean> shutterSoundPref = new Option<Boolean>(
            "ModularCameraPrefs_flavor_MeituCamera", "key_camera_shutter_sound", Option.TRUE);

    /**
     * This is the float nearest 4/3, and it must equal the 1.3333334F literal in PhotoRatioPref's
     * allowed list exactly, since ratios are compared with ==.
     */
    private static float defaultPhotoRatio = 1.3333334F;

    public static final PhotoRatioPref photoRatioPref = new PhotoRatioPref(defaultPhotoRatio);

    /**
     * Defaults to 0; PreviewQualityPref allows only 0 and 1.
     */
    public static final PreviewQualityPref previewQualityPref =
            new PreviewQualityPref(0);

    public static final Option<Boolean> highPreviewQualityWarningPref =
            new Option<>("high_preview_quality_warning", false);

    /**
     * FLASH_MODE_OFF is the string "off", which is one of the values FlashLightPref allows.
     */
    public static final FlashLightPref flashLightPref = new FlashLightPref(Camera.Parameters.FLASH_MODE_OFF);

    public static final OffAutoOnPref frontFlashMeituDevicePref = new OffAutoOnPref(
            "key_camera_meitu_device_front_flash_light", Camera.Parameters.FLASH_MODE_OFF);

    public static final OnOffPref frontFlashMeituPref =
            new OnOffPref("key_camera_meitu_front_flash_light", Camera.Parameters.FLASH_MODE_OFF);

    public static final OnOffPref tempFrontFlashPref =
            new OnOffPref("key_camera_temp_front_flash_light", Camera.Parameters.FLASH_MODE_OFF);

    /**
     * CAMERA_FACING_FRONT is 1, which is in CameraFacingPref's allowed list of 1 and 0.
     */
    public static final CameraFacingPref cameraFacingPref = new CameraFacingPref(Camera.CameraInfo.CAMERA_FACING_FRONT);

    /**
     * Default level 3 maps to an intensity of 50 through SkinCareLevelPref.mapLevelToValue.
     */
    public static final SkinCareLevelPref skinCareLevelPref = new SkinCareLevelPref(3, true);

    public static final Option<Boolean> beautyShapePref = new Option<Boolean>(
            "ModularCameraPrefs_flavor_MeituCamera", "key_camera_image_process_beauty_shape", Option.TRUE);

    public static final Option<Boolean> removeAcnePref = new Option<Boolean>(
            "ModularCameraPrefs_flavor_MeituCamera", "key_camera_image_process_remove_acne", Option.TRUE);

    /**
     * The filter is stored as a pair of longs, and the default pair is also the only entry in the
     * allowed list.
     */
    public static final Option<Pair<Long, Long>> filterIdPref = new Option<Pair<Long, Long>>(
            "ModularCameraPrefs_flavor_MeituCamera", "key_camera_image_process_filter_id", Pair.create(2002100L, 2002100723L),
            Collections.singletonList(Pair.create(2002100L, 2002100723L)), true);

    public static final Option<Pair<Long, Long>> advancedFilterIdPref = new Option<Pair<Long, Long>>(
            "ModularCameraPrefs_flavor_MeituCamera", "key_camera_image_process_advanced_filter_id",
            Pair.create(2007505L, 20075051317L),
            Collections.singletonList(Pair.create(2007505L, 20075051317L)), true);

    /**
     * The default of -1 is the lowest value in the NumberRange(-1, 100) list, and that list is
     * wrapped as unmodifiable.
     */
    public static final Option<Integer> advancedFilterAlphaPref = new Option<Integer>(
            "ModularCameraPrefs_flavor_MeituCamera", "key_camera_image_process_advanced_filter_alpha", -1,
            Collections.unmodifiableList(new NumberRange(-1, 100).toList()), false);

    /**
     * This must stay above faceLiftIntensityPref, because static fields initialize in textual
     * order. If it moved below, the Option would be built while this field still held 0.
     */
    private static int defaultFaceLiftIntensity = getDefaultPicQuality();

    public static final Option<Integer> faceLiftIntensityPref = new Option<Integer>(
            "ModularCameraPrefs_flavor_MeituCamera", "key_camera_image_process_ar_face_lift_intensity",
            defaultFaceLiftIntensity, Collections.singletonList(defaultFaceLiftIntensity), true);

    static {
        // Runs once, at class initialization, after every field declared above it has been
        // assigned.
        AbTestManager.addListener(SingletonProvider.getInstance());
    }

    public static final Option<Boolean> autoTouchPref = new Option<Boolean>(
            "ModularCameraPrefs_flavor_MeituCamera", "key_camera_auto_touch_to_photograph",
            Option.FALSE, true);

    //定时拍照
    public static final Option<Integer> delayPhotographPref = new Option<Integer>(
            "ModularCameraPrefs_flavor_MeituCamera", "key_camera_delay_photograph",
            0, Arrays.asList(0, 3, 6), true);

    public static final Option<Integer> zoomValuePref = new Option<Integer>(
            "ModularCameraPrefs_flavor_MeituCamera", "key_camera_zoom_value",0,
            new ArrayList<Integer>(Collections.singletonList(1)), Option.FALSE.booleanValue());

    public static final Option<Boolean> smartStickerTipsPref = new Option<Boolean>(
            "ModularCameraPrefs_flavor_MeituCamera", "key_camera_show_smart_sticker_tips", Option.TRUE);

    public static final Option<Boolean> saveDeployedPref = new Option<Boolean>(
            "ModularCameraPrefs_flavor_MeituCamera", "key_camera_save_deployed_video_and_pictures", Option.TRUE);

    /**
     * 低帧率提示是否已显示过，fpsPromptMode 为 1 时才提示
     */
    public static final Option<Boolean> poorFpsPromptShown = new Option<Boolean>(
            "ModularCameraPrefs_flavor_MeituCamera", "key_camera_poor_fps_prompt_shown", Option.FALSE);

    /**
     * Defaults to 1, the mode in which poorFpsPromptShown is used; the only allowed values are 0
     * and 1.
     */
    public static final Option<Integer> fpsPromptMode = new Option<Integer>(
            "ModularCameraPrefs_flavor_MeituCamera", "key_camera_fps_prompt_mode", 1, Arrays.asList(0, 1), true);

    /**
     * 后置摄像头拍摄时的设备方向
     */
    public static final Option<Integer> deviceOrientation = new Option<Integer>(
            "ModularCameraPrefs_flavor_MeituCamera", "key_camera_device_orientation", 90, Arrays.asList(0, 90, 180, 270), false);

    /**
     * The variants are checked in order, so the first enabled one wins: A gives 20 and B gives 35.
     * Variant C, or no enabled variant, leaves the result at 50. The outcome becomes the default
     * and only allowed face-lift intensity.
     */
    public static int getDefaultPicQuality() {
        int result = 50;
        if (AbTestManager.isFeatureEnabled(BaseApplication.getApplication(), AbTestVariants.variantA)) {
            result = 20;
        } else if (AbTestManager.isFeatureEnabled(BaseApplication.getApplication(), AbTestVariants.variantB)) {
            result = 35;
        } else if (AbTestManager.isFeatureEnabled(BaseApplication.getApplication(), AbTestVariants.variantC)) {
        }
        return result;
    }

    public static boolean dataReady = false;

    /**
     * Always returns false.
     */
    public static boolean isFeatureDisabled() {
        return false;
    }


}
