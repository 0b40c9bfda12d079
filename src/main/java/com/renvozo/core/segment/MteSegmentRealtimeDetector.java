/*
 * checkGL3Support returns false unconditionally, so callers always see GL3 as unsupported.
 */
package com.renvozo.core.segment;

public class MteSegmentRealtimeDetector {

    public static boolean checkGL3Support() {
        return false;
    }
}
