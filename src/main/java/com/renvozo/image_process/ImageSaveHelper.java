package com.renvozo.image_process;

import android.media.ExifInterface;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;

import java.io.File;

/**
 * Carries the shooting information of the original picture over to a saved copy.
 */
public class ImageSaveHelper {

    private static final String TAG = "ImageSaveHelper";

    private static final String[] KEPT_TAGS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF
    };

    /**
     * Copies the original's date, camera and location tags into the saved JPEG. The saved picture
     * is already upright, so the orientation is not copied.
     */
    public static void onImageSaved(String originalPath, String savedPath) {
        if (TextUtils.isEmpty(originalPath) || TextUtils.isEmpty(savedPath) || !new File(originalPath).isFile()
                || !savedPath.toLowerCase().endsWith(".jpg") && !savedPath.toLowerCase().endsWith(".jpeg")) {
            return;
        }
        try {
            ExifInterface original = new ExifInterface(originalPath);
            ExifInterface saved = new ExifInterface(savedPath);
            boolean changed = false;
            for (String tag : KEPT_TAGS) {
                String value = original.getAttribute(tag);
                if (value != null) {
                    saved.setAttribute(tag, value);
                    changed = true;
                }
            }
            if (changed) {
                saved.saveAttributes();
            }
        } catch (Exception e) {
            Debug.error(TAG, e);
        }
    }
}
