// Stand-in for Tencent X5 (TBS) WebChromeClient: progress and title callbacks, handed over from the
// system web view by WebView.setWebChromeClient.
package com.tencent.smtt.sdk;

import android.net.Uri;
import android.webkit.ValueCallback;

public class WebChromeClient {

    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, android.webkit.WebChromeClient.FileChooserParams params) {
        return false;
    }

    public void onCloseWindow(WebView view) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }
}
