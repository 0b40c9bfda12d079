/*
 * Wraps the TBS WebView so that every instance, whichever constructor runs, hides both scrollbars.
 * When the X5 kernel is active, it also passes video playback settings to that kernel. It reports
 * which kernel backs the view, and a null X5 extension is taken to mean the system WebView.
 */
package com.renvozo.webcore;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

/**
 * WebCore：核心WebView Component
 *
 */
public class MTWebView extends WebView {

    public MTWebView(Context context) {
        this(context, null);
    }

    public MTWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyScrollSettings(context, attributeSet);
    }

    public MTWebView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        applyScrollSettings(context, attributeSet);
    }

    public MTWebView(Context context, AttributeSet attributeSet, int defaultStyle, boolean privateMode) {
        super(context, attributeSet, defaultStyle, privateMode);
        applyScrollSettings(context, attributeSet);
    }

    public MTWebView(Context context, AttributeSet attributeSet, int defaultStyle, Map<String, Object> object, boolean privateMode) {
        super(context, attributeSet, defaultStyle, object, privateMode);
        applyScrollSettings(context, attributeSet);
    }

    private void applyScrollSettings(Context context, AttributeSet attributeSet) {
        // The scrollbars are set on getView() rather than on this wrapper, so they apply to the
        // view TBS returns as the displayed one.
        View webView = getView();
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        setupVideoParams();
    }

    /**
     * 设置视频播放参数
     */
    private void setupVideoParams() {
        IX5WebViewExtension ext = getX5WebViewExtension();
        // Without the X5 extension these misc settings have no target, so this step is skipped for
        // the system kernel.
        if (ext != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("DefaultVideoScreen", 1);
            bundle.putBoolean("standardFullScreen", false);
            ext.invokeMiscMethod("setVideoParams", bundle);
        }
    }

    /**
     * Get view type description
     * @return TBS-X5_36840_tbs_version OR TBS-SYSTEM
     */
    public String getWebCoreDes() {
        if (isSystemWebView()) {
            return "TBS-SYSTEM";
        } else {
            // The X5 description is a fixed prefix followed by the TBS version number that QbSdk
            // reports for this context.
            return "TBS-X5_36840_" +
                    QbSdk.getTbsVersion(getContext());
        }
    }

    public boolean isSystemWebView() {
        // A null extension is what marks the system kernel here.
        return getX5WebViewExtension() == null;
    }
}
