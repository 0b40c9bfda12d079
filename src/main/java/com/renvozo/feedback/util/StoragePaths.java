/*
 * Builds fixed storage path strings once, at class load, from StorageDirs' template directory.
 * tempDir and thumbDir nest under it, and downloadDir nests under tempDir.
 */
package com.renvozo.feedback.util;

import android.os.Environment;

import com.renvozo.mtxx.config.StorageDirs;

public class StoragePaths {
    private static final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final String cacheDir = StorageDirs.getTemplateDirectory();
    public static final String tempDir = cacheDir + "/.temp";
    /**
     * Ends with a slash, like downloadDir, while cacheDir and tempDir do not, so callers must join
     * file names to each one accordingly.
     */
    public static final String thumbDir = cacheDir + "/.thumb/";

    public static final String downloadDir = tempDir + "/.download/";
}
