package com.renvozo.core.segment;

public class MteSegmentRealtimeDetector {

    /**
     * Always returns false, whatever the device supports.
     */
    public static boolean checkGL3Support() {
        boolean isGL3Supported = false;
        return isGL3Supported;
    }
}
