/*
 * Carries one download's URL, path, file name, progress and notification id, and converts to and
 * from a Bundle so it can travel as Message data between the service and DownloadCallback.
 */
package com.renvozo.net.download;

import android.os.Bundle;

public class DownloadInfo {

    // 下载的URL
    private String url;
    // 文件存放的路径
    private String path;
    // 文件名字
    private String filename;
    // 进度
    private int progress;

    private int notificationId;

    public DownloadInfo() {
    }

    public DownloadInfo(String url, String path,
                        String fileName, int progress, int notificationId) {
        super();
        this.url = url;
        this.path = path;
        this.filename = fileName;
        this.progress = progress;
        this.notificationId = notificationId;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return filename;
    }

    /**
     * Keys must match those written by toBundle; absent int keys read as 0 and absent strings as
     * null.
     */
    public void readFromBundle(Bundle bundle) {
        url = bundle.getString("url");
        path = bundle.getString("path");
        filename = bundle.getString("filename");
        progress = bundle.getInt("progress");
        notificationId = bundle.getInt("notificationId");
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("path", path);
        bundle.putString("filename", filename);
        bundle.putInt("progress", progress);
        bundle.putInt("notificationId", notificationId);
        return bundle;
    }

}
