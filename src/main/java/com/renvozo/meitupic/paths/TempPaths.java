package com.renvozo.meitupic.paths;

import com.renvozo.mtxx.config.StorageDirs;

/**
 * Temporary files shared between screens, in the template directory (as SavePaths' temp files).
 */
public final class TempPaths {

    /**
     * The edited picture handed to another editing screen ("extra_src_image_filepath") and read back when that
     * screen returns. Fixed when the class loads.
     */
    public static final String EXPORT_IMAGE_PATH = StorageDirs.getTemplateDirectory() + "/exportTemp.jpg";

    private TempPaths() {
    }
}
