/*
 * Wraps java.io.File work on string paths: existence checks, creation, copy, move and recursive
 * delete. It also parses file names and extensions from paths or URLs. createFile, copyFile and
 * moveFile first create missing parent directories. Empty paths give false, null or "" instead of
 * an exception, while copyFile and moveFile pass IOException on to the caller. getExtension builds
 * on getFileName, so both ignore query strings and fragments.
 */
package com.renvozo.library.util.file;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具: 存在判断、创建、复制、移动、删除与扩展名.
 */
public class FileUtils {

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean createDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // Returns true if the path is already a directory; a plain file at that path makes mkdirs
        // fail, so the result is false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * 创建文件(含上级目录), 已存在时直接返回; 失败返回 null.
     */
    public static File createFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // An existing path is returned as it is, even when it is a directory.
            if (file.exists() || file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getParentDirectory(String path) {
        if (path == null) {
            return null;
        }
        return new File(path).getParent();
    }

    public static void copyFile(String srcPath, String dstPath) throws IOException {
        copyFile(new File(srcPath), new File(dstPath));
    }

    public static void copyFile(File src, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Copies through an 8 KB buffer. The nested finally blocks close out before in,
                // and in is still closed if opening dst throws.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * 移动文件: 先尝试重命名, 不行则复制后删除源文件.
     */
    public static void moveFile(File src, File dst) throws IOException {
        if (!src.exists()) {
            throw new IOException("source not found: " + src);
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (dst.exists()) {
            // Any existing destination is removed first, so both the rename and the copy fallback
            // replace it.
            dst.delete();
        }
        if (!src.renameTo(dst)) {
            // If the rename fails, the file is copied instead. copyFile throws before returning on
            // error, so the source is deleted only after a complete copy.
            copyFile(src, dst);
            src.delete();
        }
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    /**
     * 递归删除目录内容; deleteSelf 为 true 时连同目录本身.
     */
    public static boolean delete(File file, boolean deleteSelf) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles returns null for a plain file, so a file goes straight to deleting itself.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        // When deleteSelf is false, only the contents are removed, and the result is true even if
        // some child could not be deleted.
        return !deleteSelf || file.delete();
    }

    /**
     * 路径或 URL 最后一段的扩展名(不含点, 去掉查询串); 没有时为空串.
     */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // Uses the last dot: "a.tar.gz" gives "gz", ".nomedia" gives "nomedia", and "a." gives "".
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /**
     * 路径或 URL 的最后一段(去掉查询串与锚点); 没有时为空串.
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = path;
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        cut = name.indexOf('#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /**
     * 能按图片解出尺寸的文件才算图片.
     */
    public static boolean isImageFile(String path) {
        if (!isFileExist(path)) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads bounds only, so checking a large file allocates no pixels.
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
