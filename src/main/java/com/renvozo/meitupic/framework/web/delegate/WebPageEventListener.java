/*
 * Adds page-loaded and URL notifications to the script listener; delegating handlers forward these
 * only to implementers of this interface.
 */
package com.renvozo.meitupic.framework.web.delegate;

import com.renvozo.webview.listener.MTCommandScriptListener;
import com.tencent.smtt.sdk.WebView;

public interface WebPageEventListener extends MTCommandScriptListener {

    void notifyPageLoaded(WebView webView, String url);

    void notifyUrl(String url);
}
