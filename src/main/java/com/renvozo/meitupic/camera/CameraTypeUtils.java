/*
 * Defines the two accepted camera type codes and validates an int against them; any value other
 * than 1 or 2 is invalid.
 */
package com.renvozo.meitupic.camera;

/**
 * 相机类型：1 由 IntentLauncher.openCamera / 下拉进入，2 由首页与社区页的相机入口进入（openSecondaryCamera）。
 * 两者都是普通拍照相机。
 */
public class CameraTypeUtils {

    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_SECONDARY = 2;

    public static boolean isValid(int cameraType) {
        return cameraType == TYPE_NORMAL || cameraType == TYPE_SECONDARY;
    }
}
