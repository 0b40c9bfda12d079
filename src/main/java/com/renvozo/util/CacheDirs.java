/*
 * Builds the app's video and camera-cache paths under external storage, once, when the class
 * loads. It also builds fixed temp-image paths and timestamped video names, tells whether a path
 * lies in either folder, and lists the non-empty mp4 files in the video folder's temp subfolder.
 * getCameraCacheDir passes its path to MemoryUtil.createDirectory before returning it, and both
 * temp-image getters go through it.
 */
package com.renvozo.util;

import android.os.Environment;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.o.MemoryUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class CacheDirs {

    /**视频文件夹*/
    public static final String videoDir = Environment.getExternalStorageDirectory() + "/Android/data/" +
            BaseApplication.getApplication().getPackageName() + "/files/Video";
    /**
     * Both folder paths use the external storage root and package name read at class load, so they
     * do not change afterwards.
     */
    private static final String cameraCacheDir = Environment.getExternalStorageDirectory() + "/Android/data/" +
            BaseApplication.getApplication().getPackageName() + "/files/CameraCache";
    /**
     * The suffix check has no dot and is case-sensitive, so "a.MP4" is rejected and "xmp4" is
     * accepted.
     */
    private static final FileFilter MP4_FILTER = new FileFilter() {

        @Override
        public boolean accept(File file) {
            return file.getName().endsWith("mp4");
        }
    };

    private static boolean initialized = false;

    public static String getCameraCacheDir() {
        MemoryUtil.createDirectory(cameraCacheDir);
        return cameraCacheDir;
    }

    /**
     * This is a plain string-prefix test; the paths are not resolved. A null path returns false.
     */
    public static boolean isCacheFile(String path) {
        if (path == null) {
            return false;
        }

        if (path.startsWith(cameraCacheDir) || path.startsWith(videoDir)) {
            return true;
        }
        return false;
    }

    /**
     * The file name is fixed, so every caller shares this one file and each new write replaces the
     * last.
     */
    public static String getTempPicPath() {
        return getCameraCacheDir() + File.separator + "temp_pic.jpg";
    }

    public static String getTempSrcPicPath() {
        return getCameraCacheDir() + File.separator + "temp_src_pic.jpg";
    }

    /**
     * 获取缓存文件夹中所有缓存视频的路径列表
     */
    public static String[] listTempMp4Files() {
        // The method returns null, not an empty array, when the temp folder is missing or holds no
        // non-empty mp4 file.
        String[] paths = null;

        List<String> files = new ArrayList<>();
        File tempFolder = new File(getVideoDir() + File.separator + "temp");
        if (tempFolder.isDirectory()) {
            File[] cacheFiles = tempFolder.listFiles(MP4_FILTER);

            for (File file : cacheFiles) {

                // Zero-length files are skipped.
                if (file.exists() && file.isFile() && file.length() > 0) {
                    files.add(file.getAbsolutePath());
                }
            }
            if (!files.isEmpty()) {
                paths = new String[files.size()];
                for (int i = 0, size = files.size(); i < size; i++) {
                    paths[i] = files.get(i);
                }
            }

        }

        return paths;
    }

    /**
     * Two calls in the same millisecond give the same name.
     */
    public static String newVideoFileName() {
        return System.currentTimeMillis() + ".mp4";
    }

    /**视频文件夹*/
    public static String getVideoDir() {
        return videoDir;
    }
}
