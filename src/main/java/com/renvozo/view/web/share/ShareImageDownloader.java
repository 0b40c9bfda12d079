/*
 * Turns an image URL into a local file path. The file name is the MD5 of the URL plus ".thm",
 * placed either in the app's external files directory or in a directory the caller gives. A file
 * counts as reusable only if it exists and its cache key's timestamp in the "WEB_H5" preferences
 * is no more than one minute old. Otherwise an HTTP request writes the image to that path, and a
 * path is returned only if the shared downloading flag is true when execute returns. The timestamp
 * is refreshed only when a path is returned after a download.
 */
package com.renvozo.view.web.share;

import android.text.TextUtils;

import com.renvozo.network.http.HttpClient;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.network.http.callback.HttpCallback;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.Md5Util;
import com.renvozo.library.util.prefs.SharedPreferencesUtils;
import com.renvozo.library.uxkit.util.storage.StorageUtils;

import java.io.File;

public class ShareImageDownloader {
    private static final String TAG = ShareImageDownloader.class.getSimpleName();
    /**
     * Prepended to the caller's cache key to form the preference key. Changing it means timestamps
     * stored under the old prefix are no longer found.
     */
    public String cacheKeyPrefix = "AD_SHARE_";
    /**
     * Set true by onWriteFinish and false by onWriteStart and onException. Both resolve methods
     * read it right after execute returns, and it is not reset before a new request starts.
     */
    private boolean downloading = false;
    /**
     * 1000 × 60 = 60000 ms; the long literal keeps the product in long arithmetic.
     */
    public final long cacheExpiryMillis = 1000l * 60 ;//1分钟
    /**
     * Assigned in onWriteStart; cancelDownload clears it and cancels the request.
     */
    private HttpRequest downloadTask;

    public void cancelDownload() {
        // The field is copied to a local and nulled before cancelling, so a second call finds
        // nothing to cancel. cancel() then runs on a new thread rather than the caller's.
        final HttpRequest task = downloadTask;
        if (task != null) {
            downloadTask = null;
            Debug.log(TAG, "cancelDownloadImage");
            new Thread(){
                @Override
                public void run() {
                    task.cancel();
                }
            }.start();
        }
    }

    /**
     * Returns null when the url or cacheKey is empty.
     */
    public String resolveImagePath(String url, String cacheKey) {
        String finalPath = null;
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(cacheKey)) {
            File cacheDir = new File(StorageUtils.getExternalFilesDirPath(BaseApplication.getApplication()));
            String urlMD5 = Md5Util.md5(url);
            String fileName = urlMD5 + ".thm";
            File targetFile = new File(cacheDir, fileName);
            // Both checks must pass for a cache hit. Example: a file saved 90 s ago fails the
            // one-minute check and is requested again.
            if (isRecentlyDownloaded(cacheKey) && targetFile.exists()) {
                finalPath = targetFile.getAbsolutePath();
            } else {
                final HttpRequest request = new HttpRequest();
                request.setUrl(url);
                HttpClient.getInstance().execute(request,new HttpCallback(targetFile.getAbsolutePath()){

                    @Override
                    public void onException(HttpRequest httpRequest, int code, Exception e) {
                        downloading = false;
                    }

                    @Override
                    public void onWriteStart(long total, long begin) {
                        downloading = false;
                        downloadTask = request;
                    }

                    @Override
                    public void onWriteProgress(long total, long rest, long begin) {

                    }

                    @Override
                    public void onWriteFinish(long total, long rest, long begin) {
                        downloading = true;
                    }

                });
                // recordDownloadTime runs only on this path, so a failed or unfinished write
                // leaves the previous timestamp in place.
                if(downloading){
                    finalPath = targetFile.getAbsolutePath();
                    recordDownloadTime(cacheKey);
                }

            }
        }
        return finalPath;
    }

    /**
     * Same flow as resolveImagePath, except the file lives in dirPath instead of the app's
     * external files directory.
     */
    public String resolveImagePathInDir(String url, String cacheKey , String dirPath) {
        String finalPath = null;
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(cacheKey)) {
            String urlMD5 = Md5Util.md5(url);
            String fileName = urlMD5 + ".thm";
            File targetFile = new File(dirPath, fileName);
            if (isRecentlyDownloaded(cacheKey) && targetFile.exists()) {
                finalPath = targetFile.getAbsolutePath();
            } else {
                final HttpRequest request = new HttpRequest();
                request.setUrl(url);
                HttpClient.getInstance().execute(request,new HttpCallback(targetFile.getAbsolutePath()){

                    @Override
                    public void onException(HttpRequest httpRequest, int code, Exception e) {
                        downloading = false;
                    }

                    @Override
                    public void onWriteStart(long total, long begin) {
                        downloading = false;
                        downloadTask = request;
                    }

                    @Override
                    public void onWriteProgress(long total, long rest, long begin) {

                    }

                    @Override
                    public void onWriteFinish(long total, long rest, long begin) {
                        downloading = true;
                    }

                });
                if(downloading){
                    finalPath = targetFile.getAbsolutePath();
                    recordDownloadTime(cacheKey);
                }

            }
        }
        return finalPath;
    }


    private void recordDownloadTime(String cacheKey) {
        SharedPreferencesUtils.putLong("WEB_H5", cacheKeyPrefix + cacheKey, System.currentTimeMillis());
    }

    private boolean isRecentlyDownloaded(String cacheKey) {
        long downloadTime = SharedPreferencesUtils.getLong("WEB_H5", cacheKeyPrefix + cacheKey, 0L);
        long current = System.currentTimeMillis();
        // A key that was never recorded reads as 0, so the difference is the full current time and
        // the result is false. A key recorded 30000 ms ago gives 30000 <= 60000, which is true;
        // exactly 60000 still counts as recent.
        return current - downloadTime <= cacheExpiryMillis;
        // 如果和现在时间的时长小于cacheExpiryMillis ，则认为刚下载过
    }
}
