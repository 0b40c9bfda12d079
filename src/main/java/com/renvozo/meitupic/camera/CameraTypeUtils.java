package com.renvozo.meitupic.camera;

/**
 * 相机类型：1 普通相机，2 第二相机（强制美颜）
 */
public class CameraTypeUtils {

    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_SECONDARY = 2;

    public static boolean isValid(int cameraType) {
        return cameraType == TYPE_NORMAL || cameraType == TYPE_SECONDARY;
    }
}
