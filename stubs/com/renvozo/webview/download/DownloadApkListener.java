// Stand-in for the maker's web-view SDK DownloadApkListener: told when CommonWebView has downloaded
// an APK that a page offered.
package com.renvozo.webview.download;

public interface DownloadApkListener {
    void onDownloadApk(String url, String path);
}
