/*
 * Constructor discards modelPath; detection comes entirely from MtePhotoSegmentCPU.
 */
package com.renvozo.core.segment;

public class MteHairDetector extends MtePhotoSegmentCPU {
    public MteHairDetector(String modelPath) {

    }
}
