/*
 * Works out a local file path for the image an Intent points at. It takes the Uri from the data of
 * VIEW, EDIT and app-specific edit actions, or from the stream extra of SEND. It tries
 * UriUtils.getPath first and then the raw path of a file: Uri. If neither names an existing file,
 * it copies the content through FileCopier into a fixed file in the template folder. It returns
 * null when no Uri is found or no file exists at the end.
 */
package com.renvozo.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.util.file.UriUtils;
import com.renvozo.mtxx.config.StorageDirs;

import java.io.File;

/**
 * 从Uri解析图片路径.
 */
public class ImagePathResolver {

    public static String resolveImagePath(Context context, Intent intent) {
        Uri uri = null;
        String imagePath = null;
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            uri = intent.getData();
        } else if (Intent.ACTION_SEND.equals(action)) {//启动方式为调用系统提供的分享功能
            // The key string is the value of Intent.EXTRA_STREAM.
            uri = intent.getParcelableExtra("android.intent.extra.STREAM");
        } else if (Intent.ACTION_EDIT.equals(action)
                || "com.renvozo.intent.action.EDIT".equals(action)
                || "com.renvozo.intent.action.MEIHUA".equals(action)
                || "com.renvozo.intent.action.MEIRONG".equals(action)) {
            uri = intent.getData();
        }

        if (uri != null) {
            imagePath = UriUtils.getPath(context, uri);
            if (imagePath == null
                    && "file".equals(uri.getScheme())) {//若通过ContentProvoder读取不到 则直接从Uri中读取
                imagePath = uri.getPath();
            }

            boolean accessible = false;
            if (null != imagePath) {
                accessible = FileUtils.isFileExist(imagePath);
            }
            // The copy target is the same file every time, so a later resolve replaces an earlier
            // copy.
            if (!accessible) {
                imagePath = StorageDirs.getTemplateDirectory() + "/uri.bmp";
                boolean result = FileCopier.copyUriToFile(context, uri, imagePath);
                if (!result) {
                    imagePath = null;
                }
            }

            // This final check also catches a copy that reported success but left no file behind.
            if (imagePath != null) {// 确认路径对应的文件确实存在于本地,否则返回空
                if (!new File(imagePath).exists()) {
                    imagePath = null;
                }
            }
        }
        return imagePath;
    }
}
