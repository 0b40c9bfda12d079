/*
 * Subclass whose constructor ignores modelPath; behaviour is inherited unchanged.
 */
package com.renvozo.core.segment;

public class MteBodyDetectorCPU extends MtePhotoSegmentCPU {
    public MteBodyDetectorCPU(String modelPath) {

    }
}
