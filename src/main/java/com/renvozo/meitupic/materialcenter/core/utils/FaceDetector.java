/*
 * Singleton that checks the device's supported ABI list by name prefix.
 */
package com.renvozo.meitupic.materialcenter.core.utils;

import android.os.Build;

/**
 * 设备 CPU 是否满足人脸/分割类素材的要求（ARM，ARMv7 及以上）
 */
public class FaceDetector {
    private static final FaceDetector instance = new FaceDetector();

    public static FaceDetector getInstance() {
        return instance;
    }

    public boolean isArmSupport() {
        for (String abi : Build.SUPPORTED_ABIS) {
            // Any ABI starting with arm counts, including 32-bit and 64-bit ones.
            if (abi.startsWith("arm")) {
                return true;
            }
        }
        return false;
    }

    public boolean isArmV7Ahead() {
        for (String abi : Build.SUPPORTED_ABIS) {
            // armeabi-v7a or any arm64 ABI passes; a device listing only plain armeabi does not,
            // and non-ARM devices fail both checks.
            if (abi.startsWith("armeabi-v7") || abi.startsWith("arm64")) {
                return true;
            }
        }
        return false;
    }
}
