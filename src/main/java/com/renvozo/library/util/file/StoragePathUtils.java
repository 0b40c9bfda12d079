/*
 * Returns the absolute path of the device's primary external storage directory.
 */
package com.renvozo.library.util.file;

import android.os.Environment;

/**
 * 存储路径.
 */
public class StoragePathUtils {

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
