package com.renvozo.library.camera;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the maker's camera SDK: the device's cameras (from the package manager's features)
 * and the front-mirror setting, kept in the SDK's own preferences.
 */
public class CameraConfig {

    private static final String PREFS = "MTCameraConfig";
    private static final String KEY_FRONT_MIRROR = "front_mirror_auto";

    public static boolean isFrontMirrorAuto(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_FRONT_MIRROR, true);
    }

    public static void setFrontMirrorAuto(Context context, boolean auto) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_FRONT_MIRROR, auto).apply();
    }

    public static boolean hasFrontCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    public static boolean hasFrontAndBackCamera(Context context) {
        return hasFrontCamera(context) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
