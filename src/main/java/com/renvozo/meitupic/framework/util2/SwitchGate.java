/*
 * Returns, under a class-wide lock, the result of CameraBridge.loadSegmentShaderIfNeeded.
 */
package com.renvozo.meitupic.framework.util2;

import com.renvozo.meitupic.bridge.CameraBridge;

public class SwitchGate {
    public static synchronized boolean isEnabled() {
        return CameraBridge.loadSegmentShaderIfNeeded();
    }
}
