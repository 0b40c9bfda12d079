/*
 * Wraps CommonWebView so its page listener and script listener are always this class's own
 * delegating objects. Listeners set from outside become their delegates instead of replacing them.
 * That lets the class add two steps. First, script links that nothing else handles go to
 * WebUrlRouter. Second, a successful page load is also reported to the script handler as a
 * page-loaded event.
 */
package com.renvozo.meitupic.framework.web;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.renvozo.meitupic.framework.web.delegate.DelegatingWebActionHandler;
import com.renvozo.meitupic.framework.web.delegate.DelegatingWebViewCallback;
import com.renvozo.meitupic.framework.web.delegate.WebPageEventListener;
import com.renvozo.meitupic.framework.web.router.WebUrlRouter;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.listener.WebViewListener;
import com.tencent.smtt.sdk.WebView;

/**
 * 应用的网页控件：页面的监听者与脚本监听者都经委托转交；
 * 监听者与网页SDK都不处理的脚本链接交给应用的 WebUrlRouter。
 */
public class MTCommonWebView extends CommonWebView {

    private final DelegatingWebActionHandler scriptHandler = new DelegatingWebActionHandler();

    private final DelegatingWebViewCallback webViewCallback = new DelegatingWebViewCallback() {
        @Override
        public boolean onExecuteUnknownScheme(CommonWebView webView, Uri uri) {
            // The delegate and SDK get the link first; the router is tried only when they return
            // false.
            return super.onExecuteUnknownScheme(webView, uri) || WebUrlRouter.routeUri(getActivity(), webView, uri);
        }

        @Override
        public void onPageSuccess(WebView view, String url) {
            super.onPageSuccess(view, url);
            // Called after the normal success callback so the page listener and the host see the
            // load in that order.
            scriptHandler.notifyPageLoaded(view, url);
        }
    };

    public MTCommonWebView(Context context) {
        super(context);
        init();
    }

    public MTCommonWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init() {
        // Uses the super setters because the overridden ones below only change the delegates.
        super.setCommonWebViewListener(webViewCallback);
        super.setMTCommandScriptListener(scriptHandler);
    }

    @Override
    public void setCommonWebViewListener(WebViewListener listener) {
        // Public setters swap the delegate and keep the internal wrappers installed.
        webViewCallback.setDelegate(listener);
    }

    @Override
    public void setMTCommandScriptListener(MTCommandScriptListener listener) {
        scriptHandler.setDelegate(listener);
    }

    public void setMTCommonCommandScriptListener(WebPageEventListener listener) {
        // Both script setters feed scriptHandler.setDelegate.
        scriptHandler.setDelegate(listener);
    }
}
