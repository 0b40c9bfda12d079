package com.renvozo.meitupic.framework.web.router.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.meitupic.framework.web.WebviewH5Activity;
import com.renvozo.webview.core.CommonWebView;

/**
 * Plain web links (http/https, or meituxiuxiu://link?url=...) open in the app's web page.
 */
public class LegacyUrlHandler implements UrlHandler {

    @Override
    public boolean handle(Activity activity, CommonWebView webView, Uri uri) {
        // Returning false on null input lets the router try its next handler.
        if (activity == null || uri == null) {
            return false;
        }
        String url = null;
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            url = uri.toString();
        } else if ("meituxiuxiu".equals(uri.getScheme()) && "link".equals(uri.getHost())) {
            // The custom scheme carries the real address in its decoded "url" query parameter; any
            // other scheme or host leaves url null.
            url = uri.getQueryParameter("url");
        }
        // A missing target is not taken, so other handlers still get the link.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(activity, WebviewH5Activity.class);
        // The top bar is always shown for these links.
        intent.putExtra("tag_key_should_show_top_menu", true);
        intent.putExtra("EXTRA_ONLINE_HTML_FILE", url);
        activity.startActivity(intent);
        return true;
    }
}
