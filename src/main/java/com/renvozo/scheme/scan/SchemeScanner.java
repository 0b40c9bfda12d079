/*
 * Dispatches a scheme string in a fixed order. http and https addresses go to the web view
 * listener, and anything an installed activity can view is started directly. Otherwise the package
 * and download query parameters choose between the app store (on the Google channel) and the
 * download listener. Set the channel and the listeners before calling scan. scan resets handled,
 * sets it on success, reports it through isHandled and returns this for chaining.
 */
package com.renvozo.scheme.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 打开其它应用的协议（openapp?scheme=...）：能打开时直接打开；网页地址交给网页监听者；
 * 带 download 参数的交给下载监听者（Google 渠道改为打开应用商店）。
 */
public class SchemeScanner {

    public interface WebViewListener {
        void onOpenWebViewActivity(Context context, String url);
    }

    public interface DownloadListener {
        void onDownloadStart(String url, String packageName);
    }

    private final Activity activity;
    private final String scheme;
    private boolean googleChannel;
    private WebViewListener webViewListener;
    private DownloadListener downloadListener;
    private boolean handled;

    public SchemeScanner(Activity activity, String scheme) {
        this.activity = activity;
        this.scheme = scheme;
    }

    public void setGoogleChannel(boolean googleChannel) {
        this.googleChannel = googleChannel;
    }

    public void setWebViewListener(WebViewListener listener) {
        webViewListener = listener;
    }

    public void setDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    public boolean isHandled() {
        return handled;
    }

    public SchemeScanner scan() {
        // Reset first so that a repeated scan reports only its own outcome.
        handled = false;
        if (activity == null || TextUtils.isEmpty(scheme)) {
            return this;
        }
        Uri target = Uri.parse(scheme);
        String targetScheme = target.getScheme();
        if ("http".equals(targetScheme) || "https".equals(targetScheme)) {
            if (webViewListener != null) {
                webViewListener.onOpenWebViewActivity(activity, scheme);
                handled = true;
            }
            // Returns even when no web listener is set, so a web address is then not opened at all
            // and handled stays false.
            return this;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, target);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
            handled = true;
            return this;
        }
        // Both parameters are read only after no activity resolved the intent; an opaque URI gives
        // null for both.
        String download = target.isHierarchical() ? target.getQueryParameter("download") : null;
        String packageName = target.isHierarchical() ? target.getQueryParameter("package") : null;
        if (googleChannel && !TextUtils.isEmpty(packageName)) {
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            if (market.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(market);
                handled = true;
            }
        } else if (!TextUtils.isEmpty(download) && downloadListener != null) {
            downloadListener.onDownloadStart(download, packageName);
            handled = true;
        }
        return this;
    }
}
