package com.renvozo.image_process;

import android.support.media.ExifInterface;

import java.util.HashMap;
import java.util.List;

/**
 * Reads EXIF tags of a picture into a map.
 */
public class ExifHelper {

    /**
     * Each of the given tags that the picture carries, keyed by the tag name as given (e.g.
     * "Model", "ISOSpeedRatings", "GPSLatitude"). Tags the picture lacks are left out; a null
     * interface or list gives an empty map.
     */
    public static HashMap<String, String> parse(ExifInterface exif, List<String> tagNames) {
        HashMap<String, String> result = new HashMap<>();
        if (exif == null || tagNames == null) {
            return result;
        }
        for (String tag : tagNames) {
            if (tag == null) {
                continue;
            }
            String value = exif.getAttribute(tag);
            if (value != null) {
                result.put(tag, value);
            }
        }
        return result;
    }
}
