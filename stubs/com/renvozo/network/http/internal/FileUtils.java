package com.renvozo.network.http.internal;

import java.io.File;

/**
 * Stand-in for the maker's HTTP wrapper (file helpers of its resumable download).
 */
public class FileUtils {

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** Length of the file, or -1 when there is none. */
    public static long getFileLength(String path) {
        File file = path == null ? null : new File(path);
        return file != null && file.isFile() ? file.length() : -1;
    }
}
