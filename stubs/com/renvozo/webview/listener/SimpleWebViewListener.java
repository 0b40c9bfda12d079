// Stand-in for the maker's web-view SDK SimpleWebViewListener: a WebViewListener that handles
// nothing, for owners that override only some callbacks.
package com.renvozo.webview.listener;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.tencent.smtt.sdk.WebView;

public class SimpleWebViewListener implements WebViewListener {

    @Override
    public boolean onInterceptWebView(CommonWebView commonWebView) {
        return false;
    }

    @Override
    public boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        return false;
    }

    @Override
    public boolean onExecuteScheme(CommonWebView commonWebView, Uri uri) {
        return false;
    }

    @Override
    public boolean onExecuteUnknownScheme(CommonWebView commonWebView, Uri uri) {
        return false;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    }

    @Override
    public void onPageSuccess(WebView webView, String url) {
    }

    @Override
    public void onPageError(WebView webView, int errorCode, String description, String failingUrl) {
    }
}
