/*
 * Registers an image file with the Android media store so gallery apps can list it.
 * addImageToMediaStore first inserts a row for the file path into the external images table, then
 * broadcasts a media-scan request for the same path. Each step catches and logs its own
 * exceptions, so a failure in the first does not stop the second, and neither throws to the
 * caller.
 */
package com.renvozo.library.uxkit.util.o;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore.Images.Media;

import com.renvozo.library.util.Debug.Debug;

/**
 * util to save a picture to album
 */
public class MediaStoreHelper {

    private static final String tag = MediaStoreHelper.class.getSimpleName();

    public static void scanFile(String filePath, Context context) {
        try {
            Uri fileUri = Uri.parse("file://" + filePath);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
            context.sendBroadcast(intent);
        }
        catch (Exception ex) {
            Debug.printException(ex);
        }
    }

    public static Uri insertImage(String srcPathString,Context context) {
        Uri resultUri = null;
        try {
            // Title and display name are the text after the last slash, e.g. /sdcard/DCIM/a.jpg
            // gives a.jpg; a path with no slash is used whole because lastIndexOf returns -1.
            String dstName = srcPathString.substring(srcPathString.lastIndexOf("/") + 1);
            ContentValues values = new ContentValues();
            values.put(Media.TITLE, dstName);
            values.put(Media.DISPLAY_NAME, dstName);
            // The MIME type is left out for one device manufacturer; on every other device the row
            // is labelled JPEG whatever the file's real format.
            if (!"Meizu".equalsIgnoreCase(Build.MANUFACTURER)) {
                values.put(Media.MIME_TYPE, "image/jpeg");
            }
            values.put(Media.DATA, srcPathString);
            values.put(Media.DATE_TAKEN, System.currentTimeMillis());
            ContentResolver resolver = context.getContentResolver();
            Uri contentUri = Media.EXTERNAL_CONTENT_URI;
            resultUri = resolver.insert(contentUri, values);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the insert throws or the resolver returns no row.
        return resultUri;
    }

    public static void addImageToMediaStore(String path,Context context) {
        insertImage(path,context);
        scanFile(path,context);
    }

}
