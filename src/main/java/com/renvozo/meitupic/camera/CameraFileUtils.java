/*
 * Asks the media scanner to index a saved photo file.
 */
package com.renvozo.meitupic.camera;

import android.content.Intent;
import android.net.Uri;

import com.renvozo.library.application.BaseApplication;

import java.io.File;

/**
 * 相机照片文件相关
 */
public class CameraFileUtils {

    /**
     * 通知系统一张照片已保存
     */
    public static void notifySaved(String path) {
        // A null path, or a path to a file that does not exist, sends no broadcast.
        if (path == null || !new File(path).exists()) {
            return;
        }
        // Uses the application context, so no activity is needed; the file URI tells the scanner
        // which photo to index.
        BaseApplication.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }
}
