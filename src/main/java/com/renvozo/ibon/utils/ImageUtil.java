/*
 * Builds temp and timestamped JPEG paths under SDCardUtil.DIR_TEMP and registers saved images with
 * the system gallery. flushPhoto either inserts a new MediaStore row or updates an existing one,
 * then broadcasts a media-scan request for the file. MediaStore failures are swallowed.
 */
package com.renvozo.ibon.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.renvozo.library.util.Debug.Debug;

public class ImageUtil {

    /**
     * Creates the temp directory if it is missing, then returns its path without a trailing slash.
     */
    public static String getTempDir() {
        SDCardUtil.createDir(SDCardUtil.DIR_TEMP);
        return SDCardUtil.DIR_TEMP;
    }

    public static String getTempName() {
        // The leading slash makes getTempDir() + getTempName() equal to getTemp().
        return "/temp.jpg";
    }

    public static String getTemp() {
        SDCardUtil.createDir(SDCardUtil.DIR_TEMP);
        return SDCardUtil.DIR_TEMP + "/temp.jpg";
    }

    public static String getName() {
        // The clock is read on each call. Separate calls, such as getOriPicName then
        // getSavePicName, can therefore carry different timestamps.
        return "SelfieCity_" + TimeSwitch.toDate(System.currentTimeMillis());
    }

    public static String getOriPicName() {
        return getName() + "_org" + ".jpg";
    }

    public static String getFastPicName() {
        return getName() + "_fast" + ".jpg";
    }

    public static String getSavePicName() {
        return getName() + "_save" + ".jpg";
    }

    /**
     * 刷新手机
     */
    public static void fileScan(String path, Context context) {
        try {
            Uri data = Uri.parse("file://" + path);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
        } catch (Exception e) {
            Debug.logException(e);
        }
    }

    public static Uri insertMedia(String path, Context context) {
        Uri result = null;
        try {
            // The title is the text after the last slash. With no slash, lastIndexOf gives -1, so
            // the whole path becomes the title.
            int idx = path.lastIndexOf("/");
            String title = path.substring(idx + 1);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, title);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATA, path);
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            // Any exception is swallowed, so the result is null on failure.
            result = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
        }

        return result;
    }

    public static void updateMedia(String path, Context context) {
        try {
            int idx = path.lastIndexOf("/");
            String title = path.substring(idx + 1);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, title);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATA, path);
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            // Updates only rows whose DATA column equals the path exactly; if none match, nothing
            // changes.
            context.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Images.Media.DATA + "=?", new String[]{path});
        } catch (Exception e) {
        }

    }

    public static void flushPhoto(String path, Context context) {
        insertMedia(path, context);// 注册到相册
        // 刷新图库，以便查看到照片
        fileScan(path, context);
    }

    public static void flushPhoto(String path, Context context, boolean isReplace) {
        // isReplace chooses updating an existing gallery row over inserting a new one; the scan
        // broadcast follows either way.
        if (isReplace)
            updateMedia(path, context);
        else
            insertMedia(path, context);// 注册到相册
        // 刷新图库，以便查看到照片
        fileScan(path, context);
    }
}
