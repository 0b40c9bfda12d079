package com.renvozo.meitupic.framework.web.delegate;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renvozo.webview.a.a_2;
import com.renvozo.webview.core.CommonWebView;
import com.tencent.smtt.sdk.WebView;

/**
 * Forwards every callback to an optional delegate. With none set, boolean callbacks report false
 * and void ones do nothing.
 */
public class DelegatingWebViewCallback implements a_2 {

    protected a_2 delegate;

    /**
     * Refusing itself keeps a call from forwarding back into this object forever. Passing null
     * clears the delegate.
     */
    public void setDelegate(a_2 delegate) {
        if (delegate != this) {
            this.delegate = delegate;
        }
    }

    @Override
    public boolean a(CommonWebView webView) {
        return delegate != null && delegate.a(webView);
    }

    @Override
    public boolean a(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        return delegate != null && delegate.a(url, userAgent, contentDisposition, mimetype, contentLength);
    }

    @Override
    public boolean a(CommonWebView webView, Uri url) {
        return delegate != null && delegate.a(webView, url);
    }

    @Override
    public boolean b(CommonWebView webView, Uri uri) {
        return delegate != null && delegate.b(webView, uri);
    }

    @Override
    public void a(WebView view, String url, Bitmap favicon) {
        if (delegate != null) {
            delegate.a(view, url, favicon);
        }
    }

    @Override
    public void a(WebView view, String url) {
        if (delegate != null) {
            delegate.a(view, url);
        }
    }

    @Override
    public void a(WebView view, int errorCode, String description, String failingUrl) {
        if (delegate != null) {
            delegate.a(view, errorCode, description, failingUrl);
        }
    }
}
