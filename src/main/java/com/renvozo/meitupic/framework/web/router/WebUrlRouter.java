/*
 * Routes a URL or URI through up to three stages in order: registered UrlHandlers, then
 * ScriptDispatcher, then UrlSchemeRouter, stopping at the first that reports success. Handlers sit
 * in a static list seeded with LegacyUrlHandler. Only the string entry points consult that list;
 * the Uri entry points start at ScriptDispatcher. The finish flag reaches only the scheme router.
 */
package com.renvozo.meitupic.framework.web.router;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.meitupic.framework.web.router.handler.LegacyUrlHandler;
import com.renvozo.meitupic.framework.web.router.handler.UrlHandler;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.mtscript.ScriptDispatcher;

import java.util.ArrayList;
import java.util.List;

public class WebUrlRouter {

    private static List<UrlHandler> handlers = new ArrayList<>();

    static {
        handlers.add(new LegacyUrlHandler());
    }

    public static boolean routeUrl(Activity activity, String url, boolean finishOnHandle) {
        // String entry points have no web view, so the handlers, the dispatcher and the scheme
        // router all receive null for it.
        return routeUrlInternal(activity, null, url, finishOnHandle);
    }

    public static boolean routeUrlDefault(Activity activity, String url) {
        return routeUrl(activity, url, false);
    }

    private static boolean routeUrlInternal(Activity activity, CommonWebView webView, String url, boolean finishOnHandle) {
        // A null or empty URL returns false before parsing, and no stage runs.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        if (!handlers.isEmpty()) {
            for (UrlHandler handler : handlers) {
                // List order is priority: the first handler returning true ends routing and skips
                // script dispatch entirely.
                if (handler.handle(activity, webView, uri)) {
                    return true;
                }
            }
        }

        boolean handled = false;
        // the web view's own script handling gets the first chance
        handled = ScriptDispatcher.dispatch(activity, webView, uri, activity != null && activity instanceof MTCommandScriptListener ? (MTCommandScriptListener) activity : null);
        // The activity is passed as the listener only when it implements it, otherwise null. Scheme routing
        // runs only as a fallback, with the caller's finish flag.
        if (!handled) {
            handled = UrlSchemeRouter.handleUri(activity, webView, uri, finishOnHandle);
        }
        return handled;
    }

    /**
     * Never finishes the activity, because it fixes the finish flag to false.
     */
    public static boolean routeUri(Activity activity, CommonWebView webView, Uri uri) {
        return routeUriWithFlag(activity, webView, uri, false);
    }

    public static boolean routeUriWithFlag(Activity activity, CommonWebView webView, Uri uri, boolean finishOnHandle) {
        boolean handled = false;
        // the web view's own script handling gets the first chance
        handled = ScriptDispatcher.dispatch(activity, webView, uri, activity != null && activity instanceof MTCommandScriptListener ? (MTCommandScriptListener) activity : null);
        if (!handled) {
            handled = UrlSchemeRouter.handleUri(activity, webView, uri, finishOnHandle);
        }
        return handled;
    }
}
