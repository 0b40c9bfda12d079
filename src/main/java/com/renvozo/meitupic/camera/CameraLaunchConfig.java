/*
 * Returns the normal camera type constant as the default launch type.
 */
package com.renvozo.meitupic.camera;

/**
 * 启动相机的默认配置：普通拍照相机
 */
public class CameraLaunchConfig {

    public static int createDefault() {
        return CameraTypeUtils.TYPE_NORMAL;
    }
}
