/*
 * Opens a URL from a web page either inside the app's own web view screen or in an external
 * browsing app, chosen by the type parameter. Type 1 is the default, and hideHeader controls the
 * in-app top menu.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.community.MtCommandScript;
import com.renvozo.meitupic.framework.web.WebviewH5Activity;
import com.renvozo.meitupic.framework.web.WebviewH5Fragment;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.webview.core.CommonWebView;

public class OpenWebviewScript extends MtCommandScript {

    public OpenWebviewScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @ExportedMethod
    public static MtCommandScript getOpenWebviewScriptInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new OpenWebviewScript(activity, webView, uri);
    }

    @Override
    public boolean execute() {
        final Activity docContext = getActivity();
        if (null != docContext) {
            String url = getParam("url");
            // 默认的
            int webViewType = 1;
            String type = getParam("type");
            boolean hideHeader = getBooleanParam("hideHeader");
            // Anything other than 1 or 2 falls back to 1: type 3 gives 1, and a non-numeric type
            // such as abc is logged and also gives 1.
            if (!TextUtils.isEmpty(type)) {
                try {
                    webViewType = Integer.valueOf(type);
                    if (webViewType != 1 && webViewType != 2) {
                        webViewType = 1;
                    }
                } catch (NumberFormatException e) {
                    Debug.log(WebviewH5Fragment.TAG, "error webview type");
                    webViewType = 1;
                }

            }

            switch (webViewType) {
                case 1: {
                    // The in-app path launches even when url is empty.
                    Intent intent = new Intent(docContext, WebviewH5Activity.class);
                    intent.putExtra("tag_key_should_show_top_menu", true);
                    intent.putExtra("EXTRA_ONLINE_HTML_FILE", url);
                    // This replaces the value put above, so the top menu is shown exactly when
                    // hideHeader is false.
                    intent.putExtra("tag_key_should_show_top_menu", !hideHeader);
                    docContext.startActivity(intent);
                }
                break;
                case 2: {
                    if (!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and the selector leaves only the VIEW action, the
                        // BROWSABLE category and the data for the system to resolve against.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        docContext.startActivity(intent);
                    } else {
                        // With an activity present, this is the only path that returns false: an
                        // external open needs a url.
                        return false;
                    }
                }
                break;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isBlocking() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
