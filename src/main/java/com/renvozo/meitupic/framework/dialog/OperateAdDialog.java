/*
 * Shows a web page in a dialog that stays hidden until the first page load succeeds or fails, and
 * then shows itself with an entry animation. Taps in the page that open app scheme links are
 * reported when a stat id is set, and are routed through WebUrlRouter after the dialog closes. The
 * firstLoad flag is shared between the web listener and dismiss, so the dialog appears at most
 * once on its own. The owning activity is expected to forward pause, resume, activity results and
 * back presses, and to call destroyWebView; after that call, every web-view method here does
 * nothing.
 */
package com.renvozo.meitupic.framework.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;

import com.renvozo.analytics.EventReporter;
import com.renvozo.framework.R;
import com.renvozo.library.uxkit.util.anim.VisibilityAnimationUtils;
import com.renvozo.meitupic.framework.web.MTCommonWebView;
import com.renvozo.meitupic.framework.web.delegate.WebPageEventListener;
import com.renvozo.meitupic.framework.web.router.WebUrlRouter;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.download.DownloadApkListener;
import com.renvozo.webview.listener.SimpleWebViewListener;
import com.renvozo.webview.listener.WebViewListener;
import com.tencent.smtt.sdk.WebView;

public class OperateAdDialog extends Dialog {

    private MTCommonWebView webView;
    private ProgressBar progressBar;
    private boolean closeable = true;
    private int statId;
    /**
     * Starts true and is cleared by the first load callback or by dismiss, so the automatic show
     * and animation run at most once.
     */
    private boolean firstLoad = true;

    private View contentView;
    private AdClickListener adClickListener;

    private WebViewListener webViewListener = new SimpleWebViewListener() {

        @Override
        public void onPageSuccess(WebView webView, String url) {
            super.onPageSuccess(webView, url);

            if (firstLoad) {
                firstLoad = false;
                // The constructor never calls show, so this is normally the moment the dialog
                // first appears.
                if (!isShowing()) {
                    show();
                }
                VisibilityAnimationUtils.animate(contentView, R.anim.operate_ad_dialog_anim_show, VisibilityAnimationUtils.SHOW, null);
            }
        }

        @Override
        public void onPageError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onPageError(webView, errorCode, description, failingUrl);

            // An error page is handled the same as a success, so a failed load still reveals the
            // dialog instead of leaving it hidden.
            if (firstLoad) {
                firstLoad = false;
                if (!isShowing()) {
                    show();
                }
                VisibilityAnimationUtils.animate(contentView, R.anim.operate_ad_dialog_anim_show, VisibilityAnimationUtils.SHOW, null);
            }
        }

        @Override
        public boolean onExecuteScheme(CommonWebView webView, Uri url) {
            boolean handled = false;
            // A statId of 0, the Config default, turns off both the click report and the listener;
            // otherwise both fire for every scheme, including hosts that go unhandled below.
            if (statId > 0) {
                if (adClickListener != null) {
                    adClickListener.onAdClick();
                }

                EventReporter.reportEventWithParam(AnalyticsEvents.operationwindowyes, "运营弹窗确定", String.valueOf(statId));
            }

            // Links with the meiyin scheme are routed whatever their host; other schemes go
            // through the host allow-list.
            if (url.getScheme().equals("meiyin")) {
                dismiss();
                handled = WebUrlRouter.routeUri(getOwnerActivity(), webView, url);
            } else {
                String host = url.getHost();
                if (!TextUtils.isEmpty(host)) {
                    // Any host not listed leaves handled false, and the dialog stays open.
                    switch (host) {
                        case "redirectModular":
                        case "meihua":
                        case "meirong":
                        case "puzzle":
                        case "camera":
                        case "link":
                        case "webview":
                        case "materialcenter":
                        case "AutoBeauty":
                        case "sketchselfie":
                        case "community":
                            url = AnalyticsEvents.appendFeedFromType(url, 0);
                            // 继续向下：关闭弹窗并跳转
                        case "memberCenter":
                            // Closing first keeps the dialog from staying on top of the screen
                            // that the router opens; memberCenter reaches here without the
                            // feed-type parameter added above.
                            dismiss();
                            handled = WebUrlRouter.routeUri(getOwnerActivity(), webView, url);
                            break;
                    }
                }
            }

            return handled;
        }

        @Override
        public boolean onDownloadStart(String scheme, String uri, String mimeType, String userAgent, long id) {
            return super.onDownloadStart(scheme, uri, mimeType, userAgent, id);
        }
    };

    public void setAdClickListener(AdClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    /**
     * Builds the view, wires the listeners and starts the load, but leaves showing to the first
     * load callback.
     */
    public OperateAdDialog(final Activity context, final Config config) {
        super(context, R.style.OperateAdDialog);
        setOwnerActivity(context);

        this.statId = config.statId;
        this.closeable = config.closeable;

        contentView = View.inflate(context, R.layout.uxkit_dialog__common_webview_dialog_layout, null);
        View close = contentView.findViewById(R.id.dialog_operate__close);
        // When not closeable, the close button is hidden, and goBackOrDismiss and download
        // completion also leave the dialog open.
        if (config.closeable) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancel();
                }
            });
        } else {
            close.setVisibility(View.GONE);
        }
        progressBar = (ProgressBar)contentView.findViewById(R.id.dialog_operate_progressbar);
        webView = (MTCommonWebView)contentView.findViewById(R.id.dialog_operate_webview);
        webView.setIsUpdate(config.updatable);
        webView.setDownloadPackageName(config.downloadPackageName);

        // Script commands from the page reach the activity only when it implements
        // WebPageEventListener.
        if (context instanceof WebPageEventListener) {
            webView.setMTCommonCommandScriptListener((WebPageEventListener)context);
        }

        webView.setCommonWebViewListener(webViewListener);
        webView.setWebChromeClient(new MTCommonWebView.CommonWebChromeClient() { // for progress
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // At 100 the bar is set INVISIBLE, which keeps its layout space; any other value,
                // for example 40, makes it visible and sets it to 40.
                if (newProgress == 100) {
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }

                super.onProgressChanged(webView, newProgress);
            }
        });

        setContentView(contentView);

        webView.loadUrl(config.url);

        // Outside touches are ignored, so the close button or an explicit cancel is the way the
        // user closes it.
        setCanceledOnTouchOutside(false);

        // Only cancel paths report the "no" event; dismissals made while routing a link do not.
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                if (statId > 0) {
                    EventReporter.reportEventWithParam(AnalyticsEvents.operationwindowno, "运营弹窗取消", String.valueOf(statId));
                }
            }
        });

    }

    /**
     * Has no effect after destroyWebView, and replaces any earlier download listener on the web
     * view.
     */
    public void setDownloadFinishListener(final DownloadFinishListener listener) {
        if (webView != null) {
            webView.setDownloadApkListener(new DownloadApkListener() {

                @Override
                public void onDownloadApk(String url, String path) {
                    if (listener != null) {
                        listener.onDownloadFinished();
                    }

                    // A non-closeable dialog stays visible after the APK download finishes.
                    if (closeable) {
                        dismiss();
                    }
                }
            });
        }
    }

    public void pauseWebView() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void resumeWebView() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void destroyWebView() {
        if (webView != null) {
            // The view is detached from its parent before it is destroyed; nulling the field
            // afterwards turns the other web-view methods into no-ops.
            ViewParent parent = webView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 网页返回或者关闭当前界面。
     * 
     * @return true-正常返回，false-关闭当前界面。
     */
    public boolean goBackOrDismiss() {
        // Returns true only when a history step was taken; false covers both a dismissal and the
        // cases where nothing happened (not showing, or not closeable).
        boolean goBack = false;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            goBack = true;
        } else {
            if (isShowing()) {
                if (closeable) {
                    dismiss();
                }
            }
        }
        return goBack;
    }

    /**
     * The dialog reads every field except title; a statId of 0 disables reporting.
     */
    public static class Config {

        public String title;
        public String url;
        public boolean updatable;
        public String downloadPackageName;
        public int statId;
        public boolean closeable = true;
    }

    public interface DownloadProgressListener {
        public boolean shouldContinue(long length);

        public void onProgress(long current, long total);
    }

    public interface DownloadFinishListener {
        public void onDownloadFinished();
    }

    public interface AdClickListener {
        public void onAdClick();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Clearing the flag here stops a load that finishes after an early dismiss from showing
        // the dialog again.
        firstLoad = false;
    }
}
