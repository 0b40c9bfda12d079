package com.renvozo.meitupic.framework.web.delegate;

import android.content.Context;

import com.renvozo.webview.a.b;
import com.renvozo.webview.mtscript.i;
import com.renvozo.webview.mtscript.j;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

/**
 * Forwards each action to an optional delegate. Without one, void actions are dropped and String
 * results come back null.
 */
public class DelegatingWebActionHandler implements WebPageEventListener {

    protected b delegate;

    /**
     * Self-assignment is ignored so calls cannot forward back into this object endlessly. Passing
     * null clears the delegate.
     */
    public void setDelegate(b delegate) {
        if (delegate != this) {
            this.delegate = delegate;
        }
    }

    @Override
    public void a(Context context, String imageUrl, String title, String content, String link, b.b_2 callback) {
        if (delegate != null) {
            delegate.a(context, imageUrl, title, content, link, callback);
        }
    }

    @Override
    public void a(Context context, String title, String imagePath, int type, b.b_2 callback) {
        if (delegate != null) {
            delegate.a(context, title, imagePath, type, callback);
        }
    }

    @Override
    public void a(Context context, String actionName, HashMap<String, String> paramMap) {
        if (delegate != null) {
            delegate.a(context, actionName, paramMap);
        }
    }

    @Override
    public void a(Context context, boolean enable, String id, String createTime, j callback) {
        if (delegate != null) {
            delegate.a(context, enable, id, createTime, callback);
        }
    }

    @Override
    public String a(Context context, String typeName, HashMap<String, String> paramMap, i callback) {
        if (delegate != null) {
            return delegate.a(context, typeName, paramMap, callback);
        }
        return null;
    }

    @Override
    public String a(Context context, String typeName, HashMap<String, String> resultMap, HashMap<String, String> paramMap, i callback) {
        if (delegate != null) {
            return delegate.a(context, typeName, resultMap, paramMap, callback);
        }
        return null;
    }

    @Override
    public void a(Context context, WebView webView, String jsonParams) {
        if (delegate != null) {
            delegate.a(context, webView, jsonParams);
        }
    }

    @Override
    public void a(Context context, String type, String str, b.a_2 callback) {
        if (delegate != null) {
            delegate.a(context, type, str, callback);
        }
    }

    @Override
    public void a(Context context, boolean enable) {
        if (delegate != null) {
            delegate.a(context, enable);
        }
    }

    @Override
    public boolean a(Context context, String url) {
        return delegate != null && delegate.a(context, url);
    }

    /**
     * Always false, even with a delegate set, because this call is not forwarded.
     */
    @Override
    public boolean b(Context context, String actionName) {
        return false;
    }

    @Override
    public void b(Context context, boolean landscape) {
        if (delegate != null) {
            delegate.b(context, landscape);
        }
    }

    /**
     * Forwarded only when the delegate also implements WebPageEventListener, so a plain b delegate
     * never sees page notifications. Because this class implements it too, handlers can be
     * chained.
     */
    @Override
    public void notifyPageLoaded(WebView webView, String url) {
        if (delegate != null && delegate instanceof WebPageEventListener) {
            ((WebPageEventListener) delegate).notifyPageLoaded(webView, url);
        }
    }

    @Override
    public void notifyUrl(String url) {
        if (delegate != null && delegate instanceof WebPageEventListener) {
            ((WebPageEventListener) delegate).notifyUrl(url);
        }
    }
}
