/*
 * Forwards web-view interception, download and page lifecycle callbacks to an optional
 * WebViewListener delegate. Boolean hooks return false while no delegate is set, and the void page
 * events are dropped. setDelegate ignores this object itself, so a callback can never forward to
 * itself in a loop.
 */
package com.renvozo.meitupic.framework.web.delegate;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.WebViewListener;
import com.tencent.smtt.sdk.WebView;

public class DelegatingWebViewCallback implements WebViewListener {

    /**
     * Null until set; a null value turns every forwarding method below into a no-op or a false
     * result.
     */
    protected WebViewListener delegate;

    public void setDelegate(WebViewListener delegate) {
        if (delegate != this) {
            this.delegate = delegate;
        }
    }

    /**
     * The && short-circuit means the delegate is consulted only when present; the result is false
     * otherwise.
     */
    @Override
    public boolean onInterceptWebView(CommonWebView webView) {
        return delegate != null && delegate.onInterceptWebView(webView);
    }

    @Override
    public boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        return delegate != null && delegate.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
    }

    @Override
    public boolean onExecuteScheme(CommonWebView webView, Uri url) {
        return delegate != null && delegate.onExecuteScheme(webView, url);
    }

    @Override
    public boolean onExecuteUnknownScheme(CommonWebView webView, Uri uri) {
        return delegate != null && delegate.onExecuteUnknownScheme(webView, uri);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (delegate != null) {
            delegate.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageSuccess(WebView view, String url) {
        if (delegate != null) {
            delegate.onPageSuccess(view, url);
        }
    }

    /**
     * The error code and description are passed through unchanged; nothing is recorded here.
     */
    @Override
    public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
        if (delegate != null) {
            delegate.onPageError(view, errorCode, description, failingUrl);
        }
    }
}
