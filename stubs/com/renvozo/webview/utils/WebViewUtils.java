// Stand-in for the maker's web-view SDK WebViewUtils: finds a local page module. Modules ship in
// the app's assets (assets/webH5/<module>/<index>), served to the web view from file:///android_asset/.
package com.renvozo.webview.utils;

import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;

import java.io.InputStream;

public class WebViewUtils {

    /** The module's index page as a path, or "" when the module or page is not there. */
    public static String getLocalHtmlPath(String modular, String indexRelativePath) {
        if (TextUtils.isEmpty(modular)) {
            return "";
        }
        String relative = "webH5/" + modular + "/" + (TextUtils.isEmpty(indexRelativePath) ? "index.html" : indexRelativePath);
        try (InputStream in = BaseApplication.getApplication().getAssets().open(relative)) {
            return "/android_asset/" + relative;
        } catch (Exception e) {
            return "";
        }
    }
}
