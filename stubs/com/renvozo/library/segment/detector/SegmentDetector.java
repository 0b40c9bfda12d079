package com.renvozo.library.segment.detector;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the maker's portrait segmentation detector (segmentation SDK). Plain: it finds no
 * person; a model loads when its file exists.
 */
public class SegmentDetector extends PatchFilter {

    public SegmentDetector(Context context) {
    }

    public void setMode(int mode) {
    }

    public boolean loadModel(String modelPath, boolean async, int type) {
        return modelPath != null && new File(modelPath).exists();
    }
}
