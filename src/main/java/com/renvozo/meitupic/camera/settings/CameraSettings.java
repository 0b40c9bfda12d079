/*
 * Defines Option subclasses that fix the preferences file, key and allowed values for the camera
 * options in CameraPrefs, so callers pass only a default (and, for the on/off and off/auto/on
 * options, a key). PhotoRatioPref records device-capability flags when it is constructed and
 * replaces a disallowed stored ratio after loading. isAdvancedCameraSupported combines memory,
 * screen width and SDK level, or a config override, and PhotoRatioPref uses it to set its
 * arSupported flag.
 */
package com.renvozo.meitupic.camera.settings;

import android.content.SharedPreferences;
import android.os.Build;

import com.renvozo.library.uxkit.util.preference.Option;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.util.MemoryUtil;

import java.util.Arrays;

/**
 * 摄像头设置选项
 */
public class CameraSettings {
    /**
     * The allowed values 1 and 0 match Camera.CameraInfo's front and back facing constants.
     */
    public static class CameraFacingPref extends Option<Integer> {
        public CameraFacingPref(Integer defaultFacing) {
            super("ModularCameraPrefs_flavor_MeituCamera", "key_camera_camera_facing", defaultFacing, Arrays.asList(1, 0), true);
        }
    }

    public static class FlashLightPref extends Option<String> {
        public FlashLightPref(String defaultValue) {
            // The allowed strings match Camera.Parameters flash modes, so a stored value can be
            // passed to the camera as is.
            super(null, "key_camera_flash_light", defaultValue, Arrays.asList("off", "auto", "on"), false);
        }
    }

    public static class OnOffPref extends Option<String> {
        public OnOffPref(String key, String defaultValue) {
            super(null, key, defaultValue, Arrays.asList("off", "on"), false);
        }
    }

    public static class OffAutoOnPref extends Option<String> {
        public OffAutoOnPref(String key, String defaultValue) {
            super(null, key, defaultValue, Arrays.asList("off", "auto", "on"), false);
        }
    }

    public static class PhotoRatioPref extends Option<Float> {
        private static final String TAG = PhotoRatioPref.class.getSimpleName();
        boolean lowMemory = false;
        boolean lowResolution = false;
        boolean arSupported = false;

        /**
         * The flags are computed once, in the constructor. CameraPrefs builds a single static
         * instance, so they reflect the device at the time that class loads.
         */
        public PhotoRatioPref(Float defaultValue) {
            super("ModularCameraPrefs_flavor_MeituCamera", "key_camera_photograph_ratio_new_7400",
                    defaultValue, Arrays.asList(1.3333334F, 1.0F, 1.7777778F), true);
            int totalMemoryMB = MemoryUtil.getTotalMemoryMb();
            lowMemory = MemoryUtil.isLowMemory(totalMemoryMB);
            // A device counts as low resolution if MemoryUtil rates its memory as medium or if its
            // screen is at most 720 pixels wide.
            lowResolution = MemoryUtil.isMediumMemory(totalMemoryMB) || DensityUtil.getScreenWidth() <= 720;
            arSupported=isAdvancedCameraSupported();
        }

        /**
         * After the superclass has loaded the stored value, any value outside the allowed list is
         * replaced by 16:9 (1.7777778F), so later reads always see a known ratio.
         */
        @Override
        public void loadFrom(SharedPreferences preferences) {
            super.loadFrom(preferences);
            if (!isAllowed(getValue())) {
                setValue(1.7777778F, false);
            }
        }

        public boolean isLowMemory() {
            return lowMemory;
        }

        public boolean isLowResolution() {
            return lowResolution;
        }

        public boolean isArSupported() {
            return arSupported;
        }

        /**
         * Uses exact float equality, so the value must be one of the allowed literals. 1.7777778F
         * gives "全屏", 1.3333334F gives "4:3", and anything else, such as 1.0F, gives "1:1".
         */
        public String getRatioLabel() {
            return getFloatValue().floatValue() == 1.7777778F ? "全屏"
                    : getFloatValue().floatValue() == 1.7777778F ? "16:9"
                    : getFloatValue().floatValue() == 1.3333334F ? "4:3" : "1:1";
        }
    }

    public static boolean isAdvancedCameraSupported() {
        // && binds tighter than ||, so the config flag alone returns true. Without it, the device
        // needs high memory, a screen at least 1080 pixels wide and Android M or later.
        return (MemoryUtil.isHighMemory(MemoryUtil.getTotalMemoryMb()) && (DensityUtil.getScreenWidth() >= 1080) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) || AppConfig.isCameraHighPreviewSize());
    }

    public static class PreviewQualityPref extends Option<Integer> {
        public PreviewQualityPref(Integer defaultValue) {
            super("ModularCameraPrefs_flavor_MeituCamera", "key_camera_preview_quality", defaultValue, Arrays.asList(0, 1), true);
        }
    }

}
