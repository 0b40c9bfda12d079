// Stand-in for the maker's web-view SDK CommonWebView: the app's web view (on the X5 stand-in, so on
// android.webkit.WebView). It loads pages, hands links in script schemes (mtcommand://, meituxiuxiu://
// ...) to its owner, then to the SDK's own scripts, then back to the owner as unknown; it also
// saves an image on long press, downloads offered APKs, and serves <input type=file>.
package com.renvozo.webview.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.URLUtil;

import com.renvozo.webcore.MTWebView;
import com.renvozo.webview.download.DownloadApkListener;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.listener.WebViewListener;
import com.renvozo.webview.mtscript.ScriptDispatcher;
import com.renvozo.webview.mtscript.WebH5Config;
import com.renvozo.webview.utils.CameraPathUtil;
import com.renvozo.webview.utils.ThreadUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class CommonWebView extends MTWebView {

    private static final int REQUEST_CODE_FILE_CHOOSER = 0x2a01;
    private static boolean debugEnabled = false;
    private static final WebH5Config webH5Config = new WebH5Config();

    private WebViewListener webViewListener;
    private MTCommandScriptListener scriptListener;
    private DownloadApkListener downloadApkListener;
    private ValueCallback<Uri[]> fileCallback;
    private boolean canSaveImageOnLongPress = true;
    private boolean needShowErrorPage = false;
    private boolean needCheckAutoClose = true;
    private boolean isUpdate = false;
    private String downloadPackageName;
    private String redirectUrl;
    private String initData;
    private boolean pageFailed;
    private boolean errorPageLoading;

    public CommonWebView(Context context) {
        super(context);
        init();
    }

    public CommonWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static WebH5Config getWebH5Config() {
        return webH5Config;
    }

    private void init() {
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        setWebViewClient(new CommonWebViewClient());
        setWebChromeClient(new CommonWebChromeClient());
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            if (webViewListener != null && webViewListener.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength)) {
                return;
            }
            boolean apk = "application/vnd.android.package-archive".equals(mimeType) || url.toLowerCase().endsWith(".apk");
            if (apk && (isUpdate || !TextUtils.isEmpty(downloadPackageName))) {
                downloadApk(url);
            }
        });
        getView().setOnLongClickListener(v -> saveImageOnLongPress());
    }

    public void setCommonWebViewListener(WebViewListener listener) {
        webViewListener = listener;
    }

    public void setMTCommandScriptListener(MTCommandScriptListener listener) {
        scriptListener = listener;
    }

    public void setIsCanSaveImageOnLongPress(boolean canSave) {
        canSaveImageOnLongPress = canSave;
    }

    public void setIsNeedShowErrorPage(boolean needShow) {
        needShowErrorPage = needShow;
    }

    /** Whether a page's window.close() closes the activity. */
    public void setIsNeedCheckAutoClose(boolean needCheck) {
        needCheckAutoClose = needCheck;
    }

    public void setIsUpdate(boolean update) {
        isUpdate = update;
    }

    public void setDownloadPackageName(String packageName) {
        downloadPackageName = packageName;
    }

    public void setDownloadApkListener(DownloadApkListener listener) {
        downloadApkListener = listener;
    }

    /** The address of the page last started, after redirects. */
    public String getRedirectUrl() {
        return redirectUrl;
    }

    /**
     * Loads url (online, or file:// of a local module) with the given headers. params, when set, is
     * dispatched to the page's WebviewJsBridge as the '_init_' event once it has loaded.
     */
    public void request(String url, String modular, String assetsPath, String params, HashMap<String, String> headers) {
        if (webViewListener == null || !webViewListener.onInterceptWebView(this)) {
            getSettings().setJavaScriptEnabled(true);
        }
        initData = params;
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url, headers == null ? new HashMap<String, String>() : headers);
        }
    }

    public void executeJavascript(String script) {
        loadUrl(script.startsWith("javascript:") ? script : "javascript:" + script);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FILE_CHOOSER && fileCallback != null) {
            fileCallback.onReceiveValue(android.webkit.WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            fileCallback = null;
        }
    }

    protected Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static boolean isWebScheme(String scheme) {
        switch (scheme.toLowerCase()) {
            case "http":
            case "https":
            case "file":
            case "about":
            case "data":
            case "javascript":
            case "content":
                return true;
            default:
                return false;
        }
    }

    /** A link in a script scheme: the owner first, then the SDK's scripts, then the owner again. */
    protected boolean executeScheme(Uri uri) {
        if (webViewListener != null && webViewListener.onExecuteScheme(this, uri)) {
            return true;
        }
        if (ScriptDispatcher.dispatch(getActivity(), this, uri, scriptListener)) {
            return true;
        }
        if (webViewListener != null) {
            webViewListener.onExecuteUnknownScheme(this, uri);
        }
        return true;
    }

    private boolean saveImageOnLongPress() {
        android.webkit.WebView.HitTestResult result = getHitTestResult();
        if (!canSaveImageOnLongPress || result == null || (result.getType() != android.webkit.WebView.HitTestResult.IMAGE_TYPE
                && result.getType() != android.webkit.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            return false;
        }
        final String imageUrl = result.getExtra();
        if (!URLUtil.isNetworkUrl(imageUrl)) {
            return false;
        }
        new Thread(() -> download(imageUrl, new File(CameraPathUtil.createCameraFilePath()))).start();
        return true;
    }

    private void downloadApk(final String url) {
        final String name = TextUtils.isEmpty(downloadPackageName) ? URLUtil.guessFileName(url, null, null) : downloadPackageName + ".apk";
        final File target = new File(getContext().getExternalFilesDir("download"), name);
        new Thread(() -> {
            if (download(url, target) && downloadApkListener != null) {
                ThreadUtils.runOnMainThread(() -> downloadApkListener.onDownloadApk(url, target.getAbsolutePath()));
            }
        }).start();
    }

    private static boolean download(String url, File target) {
        HttpURLConnection connection = null;
        try {
            target.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            target.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private class CommonWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (uri.getScheme() == null || isWebScheme(uri.getScheme())) {
                return false;
            }
            return executeScheme(uri);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (errorPageLoading) {
                return;
            }
            pageFailed = false;
            redirectUrl = url;
            if (webViewListener != null) {
                webViewListener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (errorPageLoading) {
                errorPageLoading = false;
                return;
            }
            if (!pageFailed) {
                if (!TextUtils.isEmpty(initData)) {
                    view.loadUrl("javascript:window.WebviewJsBridge&&WebviewJsBridge.dispatchEvent('_init_'," + initData + ")");
                }
                if (webViewListener != null) {
                    webViewListener.onPageSuccess(view, url);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            pageFailed = true;
            if (webViewListener != null) {
                webViewListener.onPageError(view, errorCode, description, failingUrl);
            }
            if (needShowErrorPage) {
                errorPageLoading = true;
                view.loadDataWithBaseURL(null, "<html><body><p>" + TextUtils.htmlEncode(String.valueOf(description))
                        + "</p></body></html>", "text/html", "utf-8", failingUrl);
            }
        }
    }

    /** The SDK's chrome client (file chooser, window.close()); subclass it to watch progress. */
    public static class CommonWebChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
                android.webkit.WebChromeClient.FileChooserParams params) {
            if (!(view instanceof CommonWebView)) {
                return false;
            }
            CommonWebView webView = (CommonWebView) view;
            Activity activity = webView.getActivity();
            if (activity == null) {
                return false;
            }
            webView.fileCallback = callback;
            activity.startActivityForResult(params.createIntent(), REQUEST_CODE_FILE_CHOOSER);
            return true;
        }

        @Override
        public void onCloseWindow(WebView view) {
            if (view instanceof CommonWebView && ((CommonWebView) view).needCheckAutoClose) {
                Activity activity = ((CommonWebView) view).getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }
}
