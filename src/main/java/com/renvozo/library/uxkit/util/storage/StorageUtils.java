/*
 * Helpers for app storage paths, mount state, folder size and deletion with java.io.File. The path
 * getters prefer the Context's external files or cache directory and otherwise build the
 * Android/data/<package> path themselves. deleteFiles() walks a tree with an optional filter that
 * can keep files or stop the walk, and isImageOnlyFolder() uses it to strip non-image entries.
 * deleteRecursively() and its String and Uri wrappers remove everything unconditionally.
 */
package com.renvozo.library.uxkit.util.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Description:文件系统工具类.
 */

public class StorageUtils {

    public interface FileDeleteFilter {
        boolean accept(String path, long fileLength);

        boolean canDelete();
    }

    /**
     * Description:获取外部储存目录.
     */
    public static String getExternalFilesDirPath(Context context) {
        String dirPath = null;
        if (context != null) {
            // getExternalFilesDir can return null when shared storage is unavailable; the fallback
            // is then created with mkdirs, whose result is ignored, and File drops the trailing
            // separator so the path ends in /files.
            File fileDir = context.getExternalFilesDir(null);
            if (fileDir == null) {
                fileDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/" + context.getApplicationInfo().packageName + "/files/");
                fileDir.mkdirs();
            }

            if (fileDir != null) {
                dirPath = fileDir.getPath();
            }
        }
        return dirPath;
    }

    /**
     * Description:获取外部储存缓存目录.
     */
    public static String getExternalCacheDirPath(Context context) {
        String dirPath = null;
        if (context != null) {
            File fileDir = context.getExternalCacheDir();
            if (fileDir == null) {
                fileDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/" + context.getApplicationInfo().packageName + "/cache/");
                fileDir.mkdirs();
            }

            if (fileDir != null) {
                dirPath = fileDir.getPath();
            }
        }
        return dirPath;
    }

    public static boolean isExternalStorageMounted() {
        // A read-only mount reports MEDIA_MOUNTED_READ_ONLY and therefore gives false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static boolean deleteFiles(File file, boolean isDeleteFolder, FileDeleteFilter filter) {
        /* 将一个删除条件的交给调用者处理,如果返回true表示要停止删除,否则继续 */
        if (filter != null && filter.canDelete()) {
            // Checked before anything is touched, so a stop request returns false with the tree
            // unchanged.
            return false;
        }

        boolean result = true;
        int subFileCount = 0;
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                /* 如果是一个文件夹遍历删除里面的所有文件 */
                String subFileName[] = file.list();
                subFileCount = (subFileName == null) ? 0 : subFileName.length;

                for (int i = 0; i < subFileCount; i++) {
                    File subFile = new File(file, subFileName[i]);
                    // The recursive call comes first in the && so a child is still processed after
                    // an earlier sibling failed; children are always passed true, so subfolders
                    // are removed too.
                    result = deleteFiles(subFile, true, filter) && result;

                    // A failure is remembered and the walk goes on with the remaining siblings,
                    // unless the filter asks to stop.
                    if (!result && filter != null && filter.canDelete()) {
                        return false;
                    }
                }
            } else {
                /* 如果是一个文件,看看符不符合条件 */
                if (filter != null && filter.accept(file.getName(), file.length())) {
                    // An accepted file is kept and counts as success; returning here also skips
                    // the delete below.
                    return true;
                }
            }

            if (isDeleteFolder) {
                // This replaces the children's combined result; a directory still holding a kept
                // or undeletable child cannot be deleted and so reports false. With false, the top
                // object stays and the children's result is returned.
                result = file.delete();
            }
        } else {
            result = false;
        }

        return result;
    }

    public static boolean deleteFiles(File file) {
        return deleteFiles(file, true, null);
    }

    /**
     * 删除文件夹中除 .jpg/.bmp 以外的文件, 遇到删除失败即停止.
     */
    public static boolean isImageOnlyFolder(String path) {
        if (path == null) {
            return true;
        }

        boolean imageOnly = false;
        try {
            File inFile = new File(path);
            if (inFile.isDirectory()) {
                String subFileName[] = inFile.list();
                int subFileCount = (subFileName == null) ? 0 : subFileName.length;

                int i = 0;
                // Names ending in .jpg or .bmp short-circuit the test and are kept; any other
                // entry is deleted, and the loop stops at the first one that cannot be. The suffix
                // test is case-sensitive, so a .JPG file is deleted.
                for (; i < subFileCount
                        && (subFileName[i].endsWith(".jpg")
                        || subFileName[i].endsWith(".bmp")
                        || deleteFiles(new File(inFile, subFileName[i]), true, null)); i++) {
                }
                // True only when every entry passed; an empty folder gives 0 == 0 and true, while
                // a non-directory path or a thrown exception leaves false.
                imageOnly = (i == subFileCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imageOnly;
    }

    /**
     * Description:获取文件夹体积.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        // listFiles returns null for a plain file or an unreadable directory, so those add 0; only
        // regular file lengths are summed.
        File fileList[] = file.listFiles();
        if (fileList != null) {
            for (int i = 0; i < fileList.length; ++i) {
                /* 如果下面还有文件 */
                if (fileList[i].isDirectory()) {
                    size += getFolderSize(fileList[i]);
                } else {
                    size += fileList[i].length();
                }
            }
        }

        return size;
    }

    /**
     * Description:递归删除.
     */
    public static boolean deleteRecursively(File file) {
        boolean rc = false;
        if (file != null) {
            if (file.isFile()) {
                rc = file.delete();
            } else if (file.isDirectory()) {
                File[] subFiles = file.listFiles();
                if (subFiles != null) {
                    for (File child : subFiles) {
                        // Child results are ignored; the final delete of the folder fails if any
                        // child remained, and a path that is neither a file nor a directory gives
                        // false.
                        deleteRecursively(child);
                    }
                }
                rc = file.delete();
            }
        }
        return rc;
    }

    /**
     * Description:删除路径对应的文件或文件夹.
     */
    public static boolean deleteDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    /**
     * Description:删除Uri路径对应的文件或文件夹.
     */
    public static boolean deleteUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        // Only the path component is used; scheme and authority are ignored.
        return StorageUtils.deleteDirectory(uri.getPath());
    }

    /**
     * Description:创建文件夹.
     */
    public static boolean createDirectory(String path) {
        boolean rc = false;
        if (!TextUtils.isEmpty(path)) {
            File dir = new File(path);
            // exists() is also true for a regular file, so an existing file at this path returns
            // true without creating anything.
            if (!dir.exists()) {
                rc = dir.mkdirs();
            } else {
                rc = true;
            }
        }
        return rc;
    }
}
