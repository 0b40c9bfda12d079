/*
 * Downloads an image from a URL to a file path off the main thread, then asks the media scanner to
 * index the file. Empty input returns at once.
 */
package com.renvozo.meitupic.framework.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.network.http.HttpClient;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.network.http.callback.HttpCallback;

import java.io.File;

/**
 * 后台下载网页给出的图片到指定路径，完成后通知媒体库。
 */
public class ImageDownloader {
    private static final String TAG = ImageDownloader.class.getSimpleName();

    public static void download(final Context context, final String url, final String path) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return;
        }
        // Only the application context is captured by the background task.
        final Context appContext = context.getApplicationContext();
        ThreadPool.getInstance().execute(() -> {
            // Missing parent folders are created first so the callback can write to the path.
            File parent = new File(path).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            HttpRequest request = new HttpRequest();
            request.setUrl(url);
            // The callback is built with the target path; the request runs inside the pool task.
            HttpClient.getInstance().execute(request, new HttpCallback(path) {
                @Override
                public void onWriteFinish(long total, long rest, long begin) {
                    Debug.log(TAG, "image saved: " + path);
                    // The media scanner is told to index only after the write finishes.
                    appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                }

                @Override
                public void onException(HttpRequest httpRequest, int code, Exception e) {
                    // Failures are only logged; no retry and nothing is reported to the caller.
                    Debug.log(TAG, "image download failed: " + url);
                }
            });
        });
    }
}
