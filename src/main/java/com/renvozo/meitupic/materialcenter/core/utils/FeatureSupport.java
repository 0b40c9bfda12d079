/*
 * Singleton whose AR check needs both ABI tests to pass; segmentation support gives the same
 * answer.
 */
package com.renvozo.meitupic.materialcenter.core.utils;

/**
 * 相机 AR 与分割功能的设备支持
 */
public class FeatureSupport {
    private static final FeatureSupport instance = new FeatureSupport();

    public static FeatureSupport getInstance() {
        return instance;
    }

    public boolean isArSupported() {
        // Both accepted prefixes of the second test start with arm, so when it passes the first
        // one passes too.
        return FaceDetector.getInstance().isArmSupport() && FaceDetector.getInstance().isArmV7Ahead();
    }

    public boolean isSegmentSupported() {
        return isArSupported();
    }
}
