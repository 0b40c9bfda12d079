/*
 * Reads the EXIF tags named in ExifTags.tagNames from the picture at a path, through
 * ExifHelper.parse, into a map keyed by tag name.
 */
package com.renvozo.image_process;

import android.support.media.ExifInterface;

import com.renvozo.app.params.ExifTags;

import java.io.IOException;
import java.util.HashMap;

/**
 * 读取图片的元数据(EXIF 标签)
 */
public class PhotoMetaReader {

    /**
     * 读不出时为空表
     */
    public static HashMap<String, String> read(String path) {
        try {
            return ExifHelper.parse(new ExifInterface(path), ExifTags.tagNames);
        } catch (IOException e) {
            return new HashMap<>();
        }
    }
}
