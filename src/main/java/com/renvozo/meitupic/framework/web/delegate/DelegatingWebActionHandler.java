/*
 * Forwards the web-page action callbacks to a replaceable MTCommandScriptListener delegate. While
 * no delegate is set, void callbacks do nothing, the request overloads return null and
 * onOpenAppUrl returns false. setDelegate refuses the handler itself, because forwarding to itself
 * would recurse until the stack overflows. Page notifications go only to a delegate that also
 * implements WebPageEventListener, so these handlers can be stacked. isActionSupported answers
 * false and never asks the delegate.
 */
package com.renvozo.meitupic.framework.web.delegate;

import android.content.Context;

import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.mtscript.ScriptParams;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

public class DelegatingWebActionHandler implements WebPageEventListener {

    /**
     * Null until setDelegate stores a listener; each forwarding method checks it on every call, so
     * the delegate can be swapped or cleared at any time.
     */
    protected MTCommandScriptListener delegate;

    /**
     * Passing null clears the delegate; passing this object is ignored and keeps the previous
     * delegate, which avoids endless self-forwarding.
     */
    public void setDelegate(MTCommandScriptListener delegate) {
        if (delegate != this) {
            this.delegate = delegate;
        }
    }

    @Override
    public void onWebViewShare(Context context, String imageUrl, String title, String content, String link, ShareCallback callback) {
        if (delegate != null) {
            delegate.onWebViewShare(context, imageUrl, title, content, link, callback);
        }
    }

    @Override
    public void onWebViewSharePhoto(Context context, String title, String imagePath, int type, ShareCallback callback) {
        if (delegate != null) {
            delegate.onWebViewSharePhoto(context, title, imagePath, type, callback);
        }
    }

    @Override
    public void onWebViewLogEvent(Context context, String actionName, HashMap<String, String> paramMap) {
        if (delegate != null) {
            delegate.onWebViewLogEvent(context, actionName, paramMap);
        }
    }

    @Override
    public void onWebViewSyncState(Context context, boolean enable, String id, String createTime, StateCallback callback) {
        if (delegate != null) {
            delegate.onWebViewSyncState(context, enable, id, createTime, callback);
        }
    }

    /**
     * Returns whatever string the delegate produces, or null when there is no delegate, so callers
     * must accept null either way.
     */
    @Override
    public String onWebViewRequest(Context context, String typeName, HashMap<String, String> paramMap, DataCallback callback) {
        if (delegate != null) {
            return delegate.onWebViewRequest(context, typeName, paramMap, callback);
        }
        return null;
    }

    /**
     * Same as the shorter overload, with the extra resultMap handed to the delegate unchanged.
     */
    @Override
    public String onWebViewRequest(Context context, String typeName, HashMap<String, String> resultMap, HashMap<String, String> paramMap, DataCallback callback) {
        if (delegate != null) {
            return delegate.onWebViewRequest(context, typeName, resultMap, paramMap, callback);
        }
        return null;
    }

    @Override
    public void onWebViewExtraInfo(Context context, WebView webView, String jsonParams) {
        if (delegate != null) {
            delegate.onWebViewExtraInfo(context, webView, jsonParams);
        }
    }

    @Override
    public void onWebViewCall(Context context, String type, String data, ResultCallback callback) {
        if (delegate != null) {
            delegate.onWebViewCall(context, type, data, callback);
        }
    }

    @Override
    public void onWebViewLoadingStateChanged(Context context, boolean enable) {
        if (delegate != null) {
            delegate.onWebViewLoadingStateChanged(context, enable);
        }
    }

    /**
     * Short-circuits to false without a delegate; otherwise the delegate's answer is returned as
     * is.
     */
    @Override
    public boolean onOpenAppUrl(Context context, String url) {
        return delegate != null && delegate.onOpenAppUrl(context, url);
    }

    /**
     * Constant false, even with a delegate set, so any caller using this check sees no action as
     * supported through this handler.
     */
    @Override
    public boolean isActionSupported(Context context, String actionName) {
        return false;
    }

    @Override
    public void onWebViewOrientationChanged(Context context, boolean landscape) {
        if (delegate != null) {
            delegate.onWebViewOrientationChanged(context, landscape);
        }
    }

    @Override
    public void openPage(Context context, boolean isOffline, String url, String params, ScriptParams scriptParams) {
        if (delegate != null) {
            delegate.openPage(context, isOffline, url, params, scriptParams);
        }
    }

    /**
     * Forwarded only when the delegate also implements WebPageEventListener, so a plain MTCommandScriptListener delegate
     * never sees page notifications. Because this class implements it too, handlers can be
     * chained.
     */
    @Override
    public void notifyPageLoaded(WebView webView, String url) {
        if (delegate != null && delegate instanceof WebPageEventListener) {
            ((WebPageEventListener) delegate).notifyPageLoaded(webView, url);
        }
    }

    /**
     * A delegate that is only an MTCommandScriptListener never receives the URL.
     */
    @Override
    public void notifyUrl(String url) {
        if (delegate != null && delegate instanceof WebPageEventListener) {
            ((WebPageEventListener) delegate).notifyUrl(url);
        }
    }
}
