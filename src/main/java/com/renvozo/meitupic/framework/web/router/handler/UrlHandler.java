package com.renvozo.meitupic.framework.web.router.handler;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

/**
 * One step of WebUrlRouter: true when it took the link.
 */
public interface UrlHandler {
    boolean handle(Activity activity, CommonWebView webView, Uri uri);
}
