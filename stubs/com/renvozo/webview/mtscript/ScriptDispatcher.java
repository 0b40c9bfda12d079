// Stand-in for the maker's web-view SDK script dispatcher: runs the SDK's own script commands.
// Here that is "mtcommand://openwebview?url=...&offline=1&data=...&transparent=1", handed to the
// command-script listener's openPage. Any other link is left to the app.
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.MTCommandScriptListener;

public class ScriptDispatcher {

    public static boolean dispatch(Activity activity, CommonWebView webView, Uri uri, MTCommandScriptListener listener) {
        if (uri == null || activity == null || listener == null || !"mtcommand".equals(uri.getScheme())
                || !"openwebview".equalsIgnoreCase(uri.getHost())) {
            return false;
        }
        String url = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        ScriptParams params = new ScriptParams();
        params.m_is_bg_color_transparent = "1".equals(uri.getQueryParameter("transparent"));
        listener.openPage(activity, "1".equals(uri.getQueryParameter("offline")), url, uri.getQueryParameter("data"), params);
        return true;
    }
}
