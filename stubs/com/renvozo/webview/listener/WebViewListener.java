// Stand-in for the maker's web-view SDK WebViewListener: what CommonWebView tells its owner about
// its pages and the script-scheme links they open.
package com.renvozo.webview.listener;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.tencent.smtt.sdk.WebView;

public interface WebViewListener {

    /** true: the owner sets the web view up itself. */
    boolean onInterceptWebView(CommonWebView commonWebView);

    /** true: the owner took the download. */
    boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);

    /** A link in a script scheme; true when the owner handled it. */
    boolean onExecuteScheme(CommonWebView commonWebView, Uri uri);

    /** A script link that neither the owner nor the SDK's own scripts handled. */
    boolean onExecuteUnknownScheme(CommonWebView commonWebView, Uri uri);

    void onPageStarted(WebView webView, String url, Bitmap favicon);

    void onPageSuccess(WebView webView, String url);

    void onPageError(WebView webView, int errorCode, String description, String failingUrl);
}
