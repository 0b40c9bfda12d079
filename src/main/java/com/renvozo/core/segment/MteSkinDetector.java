/*
 * Constructor discards modelPath; all behaviour is inherited from MtePhotoSegmentCPU.
 */
package com.renvozo.core.segment;

public class MteSkinDetector extends MtePhotoSegmentCPU {

    public MteSkinDetector(String modelPath) {

    }
}
