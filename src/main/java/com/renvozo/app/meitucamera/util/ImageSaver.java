/*
 * Moves images into shared storage through the platform content resolver, always using the
 * application context from BaseApplication. saveBitmapToUri reads a local file through the private
 * PathStreamSource, re-encodes it as JPEG and writes the bytes to a uri the caller supplies.
 * insertImage adds a MediaStore image row that points at a path and returns the new uri. The two
 * methods share no state.
 */
package com.renvozo.app.meitucamera.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.asset.StreamSource;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.file.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageSaver {

    /**
     * Decodes the file at path, encodes it as JPEG at quality 100 and writes the bytes to uri.
     * Returns false when the file gives no bitmap or the write fails.
     */
    public static boolean saveBitmapToUri(String path, Uri uri) {
        Bitmap bitmap = BitmapUtils.loadBitmap(BaseApplication.getApplication(),
                new PathStreamSource(path), 1024, 1024);
        if (bitmap == null) {
            return false;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole JPEG is built in memory first, so the output stream is opened only after
        // encoding has finished.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        boolean written = false;
        OutputStream fout = null;
        try {
            fout = BaseApplication.getApplication().getContentResolver().openOutputStream(uri);
            fout.write(baos.toByteArray());
            // This is set right after the write, so a failure while closing still returns true,
            // while any failure in opening or writing leaves it false.
            written = true;
            baos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Debug.e("ThirdAppJumpUtil", e);
            e.printStackTrace();
        } finally {
            // fout stays null when opening the stream threw, and then there is nothing to close.
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    Debug.e("ThirdAppJumpUtil", e);
                    e.printStackTrace();
                }
            }
        }
        // The bitmap is recycled only after its bytes are copied out, on both the success and
        // failure paths; the early null return skips this because no bitmap exists there.
        BitmapUtils.recycle(bitmap);
        return written;
    }

    public static Uri insertImage(String title, String fullPath) {
        long dateTaken = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        // DATE_TAKEN is stored in milliseconds, but the modified and added columns take seconds,
        // so 5432 ms becomes 5.
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateTaken / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateTaken / 1000);

        // The row records only the path; this method writes no image data.
        values.put(MediaStore.Images.ImageColumns.DATA, fullPath);
        // Returns whatever insert gives back, which can be null when the provider refuses the row.
        return BaseApplication.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static class PathStreamSource implements StreamSource {
        private String path;

        public PathStreamSource(String path) {
            this.path = path;
        }

        @Override
        public InputStream openStream(Context context) throws FileNotFoundException {
            // An empty path or a missing file yields null instead of an exception; FileInputStream
            // can still throw if the file disappears after the check.
            if (!TextUtils.isEmpty(path) && FileUtils.isFileExist(path)) {
                return new FileInputStream(path);
            }
            return null;
        }
    }
}
