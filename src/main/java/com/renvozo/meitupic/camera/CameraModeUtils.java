/*
 * Checks that a camera mode lies in the inclusive range 0 to 2.
 */
package com.renvozo.meitupic.camera;

/**
 * 相机打开时的模式（底部切换栏的状态）：0 视频，1 拍照，2 相册
 */
public class CameraModeUtils {

    public static boolean isValidMode(int cameraMode) {
        return cameraMode >= 0 && cameraMode <= 2;
    }
}
