// Stand-in for Tencent X5 (TBS) IX5WebViewExtension: the extension of the X5 core, which is never
// present here (WebView.getX5WebViewExtension() always answers null: the system WebView renders).
package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;

public interface IX5WebViewExtension {
    Object invokeMiscMethod(String method, Bundle bundle);
}
