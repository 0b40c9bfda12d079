/*
 * Holds the locations the cloud filter uses for its web bundle, caches and intermediate images,
 * plus a parser for keys made of three underscore-separated integers. filtersDir is computed when
 * the class loads, so the application from BaseApplication must already exist when any field here
 * is first read.
 */
package com.renvozo.meitupic.cloudfilter;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.storage.StorageUtils;
import com.renvozo.mtxx.StoragePaths;

import java.io.File;

public class CloudFilterPaths {
    public static final String cloudFilterDir = "webH5" + File.separator + "CloudFilter";
    public static final String cloudFilterZip = cloudFilterDir + File.separator + "CloudFilter.zip";
    public static final String cloudBeautifyDir = StoragePaths.CLOUD_FILTER_DIR + File.separator + "cloud_beautify";

    public static final String cacheDir = StoragePaths.CLOUD_FILTER_DIR + File.separator + "cache";
    public static final String processCacheDir = StoragePaths.CLOUD_FILTER_DIR + File.separator + "ProcessCache";

    public static final String filtersDir = StorageUtils.getExternalCacheDirPath(BaseApplication.getApplication())
            + File.separator + "c_filters";

    public static final String cutEffectBitmapPath = cacheDir + File.separator + "bitmap_cut_effect.jpg";
    public static final String originBitmapPath = cacheDir + File.separator + "bitmap_origin.jpg";
    public static final String watermarkBitmapPath = cacheDir + File.separator + "bitmap_watermark.png";

    /**
     * Example: "12_5_7" gives {12, 5, 7}; "1_2" gives null for having two parts, and "1_x_3" gives
     * null through the caught parse failure.
     */
    public static int[] parseIntTriple(String key) {
        String[] splits = key.split("_");
        if (splits.length == 3) {
            try {
                int[] ints = new int[3];
                for (int i = 0; i < 3; i++) {
                    ints[i] = Integer.parseInt(splits[i]);
                }
                return ints;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public static boolean initialized = false;
}
