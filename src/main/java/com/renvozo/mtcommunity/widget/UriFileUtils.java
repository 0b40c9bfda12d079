/*
 * Resolves a Uri to a File. File Uris map straight to their path, while content Uris are queried
 * through the content resolver for a path column. If that query throws IllegalArgumentException,
 * the content is copied into a new temp file in the cache directory. Any other scheme, a failed
 * query or a missing column gives null.
 */
package com.renvozo.mtcommunity.widget;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class UriFileUtils {
    private static final String TAG = UriFileUtils.class.getSimpleName();

    public static File getFileFromUri(final Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        File returnFile = null;
        if ("file".equals(uri.getScheme())) {
            returnFile = new File(uri.getPath());
        } else if ("content".equals(uri.getScheme())) {
            // The DISPLAY_NAME value is used for Uris with the gallery3d prefix and the DATA
            // column for all others; the File is built from that value as it stands.
            String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex;
                    if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                        columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                    } else {
                        columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    }
                    if (columnIndex != -1) {
                        String fileName = cursor.getString(columnIndex);
                        if (!TextUtils.isEmpty(fileName)) {
                            returnFile = new File(fileName);
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                // 无法查询路径时，复制内容到临时文件
                returnFile = copyContentToFile(context, uri);
            } catch (SecurityException e1) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Stays null unless a path was found or copied: a SecurityException, a null or empty
        // cursor, a missing column or an empty value all end here with null.
        return returnFile;
    }

    /**
     * copy uri 内容到缓存文件夹中的临时文件
     */
    private static File copyContentToFile(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        File returnFile = null;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        ParcelFileDescriptor fileDescriptor = null;
        try {
            // Opens the Uri read-only and copies it in 4096-byte chunks into a fresh temp file.
            // Returns null if opening, creating or writing throws IOException, and all three
            // handles are closed in finally however the method exits.
            fileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
            String outputPath = createTempFilePath(context);
            outputStream = new FileOutputStream(outputPath);
            int n = 0;
            byte[] buffer = new byte[4096];
            while ((n = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
            }
            returnFile = new File(outputPath);
        } catch (IOException e) {
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
            closeQuietly(fileDescriptor);
        }
        return returnFile;
    }

    private static String createTempFilePath(Context context) throws IOException {
        // createTempFile creates an empty file with a unique name in the cache dir; the suffix has
        // no dot, so names end in tmp.
        File temp = File.createTempFile("image", "tmp", context.getCacheDir());
        return temp.getAbsolutePath();
    }

    /**
     * Ignores null and swallows any Throwable from close, so one failing close does not stop the
     * later ones in copyContentToFile.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable t) {
            }
        }
    }

}
