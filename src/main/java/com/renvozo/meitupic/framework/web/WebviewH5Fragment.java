/*
 * Hosts a web page in a fragment and bridges it to native camera, album and account features.
 * initWebView takes an online URL or a packaged local page from the launching intent and loads it
 * with optional headers and a tagged user agent. The page's openCamera and openPhotoLibrary
 * schemes record a JS handler and start the camera or album for a result. onActivityResult then
 * scales the picked image, detects face landmarks on a worker thread and posts a JS array back on
 * the UI thread. EventBus events carry an account token and login or share parameters that are
 * dispatched into the page as JS events.
 */
package com.renvozo.meitupic.framework.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.renvozo.album2.ui.AlbumActivity;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.account.TagCodeHolder;
import com.renvozo.analytics.EventReporter;
import com.renvozo.framework.R;
import com.renvozo.library.account.model.AccountToken;
import com.renvozo.library.account.model.LoginParams;
import com.renvozo.library.account.model.ShareParams;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.file.UriUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.meitupic.camera.CameraIntentExtra;
import com.renvozo.meitupic.camera.CameraModeUtils;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.web.delegate.WebPageEventListener;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.WebViewListener;
import com.renvozo.webview.utils.WebViewUtils;
import com.mt.mtxx.media.SavePaths;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebviewH5Fragment extends Fragment implements WebViewListener {
    public static final String TAG = WebviewH5Fragment.class.getSimpleName();
    public static final String CLASS_NAME = WebviewH5Fragment.class.getName();

    /**
     * Null before initWebView finds it, or if initWebView returned early; null again after
     * onDestroy, which the null-checking paths rely on.
     */
    private MTCommonWebView webView;
    private WebPageEventListener commandScriptListener;
    /**
     * Defaults to true and is cleared only for the "AutoBeauty_new" module, before being handed to
     * the web view in initWebView.
     */
    private boolean needCheckAutoClose = true;
    /**
     * Handler name the page supplied with its last camera or album request. It is spliced unquoted
     * into the MTJs.postMessage script, so isHandlerToken restricts it; "0" is kept until a valid
     * one arrives.
     */
    private String jsHandler = "0";

    /**
     * Acts only when hosted by a live WebviewH5Activity; the isShowing check makes repeated calls
     * harmless.
     */
    private void showLoadingDialog() {
        Activity activity = getSafeActivity();
        if (activity != null && activity instanceof WebviewH5Activity) {
            Dialog dialog = ((WebviewH5Activity) activity).getLoadingDialog();
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    private void hideLoadingDialog() {
        Activity activity = getSafeActivity();
        if (activity != null && activity instanceof WebviewH5Activity) {
            Dialog dialog = ((WebviewH5Activity) activity).getLoadingDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Resolves the script listener from the activity first, then from the parent fragment, and
     * fails attachment otherwise. It must run before onCreateView, since initWebView passes the
     * listener to the web view.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof WebPageEventListener) {
            commandScriptListener = (WebPageEventListener) context;
        } else {
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null && parentFragment instanceof WebPageEventListener) {
                commandScriptListener = (WebPageEventListener) parentFragment;
            } else {
                throw new ClassCastException(context.toString()
                        + " must implement OnMTCommandScriptExpandListener");
            }
        }
    }

    /**
     * Request code 6 is the album started by startAlbum and 502 the camera started by startCamera.
     * Both results go through postImageData, which hides the loading dialog shown here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debug.log(TAG, "onActivityResult: requestCode: " + requestCode + "resultCode: " + resultCode);
        if (data != null) {
            Debug.log(TAG, data.toString());
        }

        // An album result without data shows no dialog and posts nothing.
        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                showLoadingDialog();
                Uri uri = data.getData();
                String filePath = null;
                // The path comes from the result Uri when present, otherwise from the album's
                // take-photo extra.
                if (uri != null) {
                    filePath = UriUtils.getPath(BaseApplication.getApplication(), uri);
                } else {
                    filePath = data.getStringExtra("key_take_photo_in_album_result_path");
                }
                Debug.log(TAG, "pick image from album: filePath: " + filePath);
                int[] imageSize = BitmapUtils.getScaledImageSize(SavePaths.previewWidth, SavePaths.previewHeight, filePath);
                Debug.log(TAG, "width: " + imageSize[0] + "height: " + imageSize[1]);
                postImageData(webView, filePath, imageSize[0], imageSize[1]);
            }
        } else if (requestCode == 502 && resultCode == Activity.RESULT_OK) {
            showLoadingDialog();
            // A camera result ignores the intent's data and reads a fixed temp file in the
            // external cache dir.
            String filePath = BaseApplication.getApplication().getExternalCacheDir() + "/" + "mtxx_album_take_photo_temp.jpg";
            int[] imageSize = BitmapUtils.getScaledImageSize(SavePaths.previewWidth, SavePaths.previewHeight, filePath);
            Debug.log(TAG, "width: " + imageSize[0] + "height: " + imageSize[1]);
            postImageData(webView, filePath, imageSize[0], imageSize[1]);
        }

        // Every result, including 6 and 502, is also forwarded to the web view.
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister at the start of onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview_h5, container, false);
        initWebView(rootView, savedInstanceState);
        return rootView;
    }

    /**
     * An online URL wins. Otherwise a local page is built from the module name and index path. If
     * that path is empty, the activity is finished and this returns before webView is found.
     */
    @SuppressLint("AddJavascriptInterface")
    private void initWebView(View rootView, Bundle savedInstanceState) {
        String onlineHtmlFile = null;
        String localModular = null;
        String localAssetsPath = null;
        boolean isNeedLongClickSaveImage = true;
        String params = null;

        HashMap<String, String> headerMap = new HashMap<>();

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            onlineHtmlFile = intent.getStringExtra("EXTRA_ONLINE_HTML_FILE");
            if (TextUtils.isEmpty(onlineHtmlFile)) {
                localModular = intent.getStringExtra("EXTRA_LOCAL_MODULAR");
                localAssetsPath = intent.getStringExtra("EXTRA_LOCAL_ASSETS_RELATIVE_PATH");
                String localHtmlPath = WebViewUtils.getLocalHtmlPath(localModular, intent.getStringExtra("EXTRA_LOCAL_INDEX_RELATIVE_PATH"));
                if (TextUtils.isEmpty(localHtmlPath)) {
                    getActivity().finish();
                    return;
                } else {
                    onlineHtmlFile = Uri.fromFile(new File(localHtmlPath)).toString();
                }
            }
            // Analytics are reported only on a fresh creation (no saved state), so recreation does
            // not report again.
            if (localModular != null) {
                if (localModular.equals("AutoBeauty_new")) {
                    if (savedInstanceState == null) {
                        com.renvozo.analytics.EventReporter.onEvent(AnalyticsEvents.yjmtEnter);
                    }
                    needCheckAutoClose = false;
                }
            }

            isNeedLongClickSaveImage = intent.getBooleanExtra("EXTRA_IS_NEED_LONG_CLICK_SAVE", true);
            params = intent.getStringExtra("EXTRA_DATA");
            // 需要登录态的网页（抓娃娃）随请求带上账号的 Access-Token
            String accessToken = intent.getStringExtra("Access-Token");
            if (!TextUtils.isEmpty(accessToken)) {
                headerMap.put("Access-Token", accessToken);
            }

        }

        webView = (MTCommonWebView) rootView.findViewById(R.id.common_web_view);

        if (AppConfig.isApiTestMode()) {
            ToastUtils.show("目前使用内核为  " + webView.getWebCoreDes());
        }
        String userAgent = webView.getSettings().getUserAgentString();

        // Appends a marker to the engine's default user agent, which the page can read.
        webView.getSettings().setUserAgent(userAgent + " MeituWebViewSupportOpenAppLogin");

        webView.setIsCanSaveImageOnLongPress(isNeedLongClickSaveImage);
        // Context-menu registration is what makes long-press image saving reachable.
        registerForContextMenu(webView);

        webView.setCommonWebViewListener(this);
        webView.setMTCommonCommandScriptListener(commandScriptListener);
        webView.setIsNeedShowErrorPage(true);
        webView.setIsNeedCheckAutoClose(needCheckAutoClose);
        // Missing EXTRA_NEED_CACHE defaults to true, keeping the cache; only an explicit false
        // clears it before the request.
        if (!intent.getBooleanExtra("EXTRA_NEED_CACHE", true)) {
            webView.clearCache(true);
        }
        webView.request(onlineHtmlFile, localModular, localAssetsPath, params, headerMap);
    }

    /**
     * Returns true only after stepping back in the page history. False leaves the back press to
     * the caller, including when webView is null.
     */
    public boolean handleBackPress() {
        // 子页面返回键关闭页面
        boolean isConsumed = false;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            isConsumed = true;
        }
        return isConsumed;

    }

    /**
     * The analytics event is sent only when a redirect URL is known; the page's own JS then
     * performs the share.
     */
    public void sharePageInfo() {
        if (!TextUtils.isEmpty(webView.getRedirectUrl())) {
            EventReporter.reportEventWithParam(AnalyticsEvents.yjmtShare, "详情类", webView.getRedirectUrl());
        }
        webView.loadUrl("javascript:WebviewJsBridge.callSharePageInfo();");
    }

    /**
     * Returning false here and in onDownloadStart leaves the web view's default handling in place.
     */
    @Override
    public boolean onInterceptWebView(CommonWebView commonWebView) {
        return false;
    }

    @Override
    public boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        return false;
    }


    /**
     * Returns true only for the hosts openCamera and openPhotoLibrary. A null host or any other
     * host returns false. For example, host openCamera with handler=cb.done stores "cb.done" and
     * starts the camera, while handler=a(b) fails the pattern and keeps the previous jsHandler.
     */
    @Override
    public boolean onExecuteScheme(CommonWebView commonWebView, Uri uri) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                // The click event is reported only when the activity was launched with one fixed
                // online URL.
                String url = intent.getStringExtra("EXTRA_ONLINE_HTML_FILE");
                if ("https://promo.example/promotion/h5/20180402142903/index.html".equals(url)) {
                    EventReporter.reportEventWithParam(AnalyticsEvents.homeH5click, "ID", uri.toString());
                }
            }
        }
        boolean handled = true;
        String host = uri.getHost();
        if (host != null) {
            switch (host) {
                case "openCamera": {
                    String handler = uri.getQueryParameter("handler");
                    if (!TextUtils.isEmpty(handler) && isHandlerToken(handler)) {
                        jsHandler = handler;
                    }
                    openCamera();
                    break;
                }

                case "openPhotoLibrary": {
                    String handler = uri.getQueryParameter("handler");
                    if (!TextUtils.isEmpty(handler) && isHandlerToken(handler)) {
                        jsHandler = handler;
                    }
                    openPhotoLibrary();
                    break;
                }

                default: {
                    handled = false;
                    break;
                }
            }
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * String.matches tests the whole string, so every character must be a letter, digit, '_', '$'
     * or '.'. An empty string fails the '+' as well.
     */
    private static boolean isHandlerToken(String handler) {
        return handler.matches("[A-Za-z0-9_$.]+");
    }

    /**
     * fromTo 0 is not above zero, so the extra keeps its default. Mode 0 is applied only if
     * CameraModeUtils accepts it.
     */
    private void openCamera() {
        startCamera(0, 0);
    }

    private void openPhotoLibrary() {
        startAlbum();
    }

    /**
     * The implicit action is pinned to this app's package. Result code 502 is what
     * onActivityResult matches, and overridePendingTransition(0, 0) suppresses the switch
     * animation.
     */
    private void startCamera(int cameraMode, int fromTo) {
        Activity activity = getSafeActivity();
        if (activity != null) {
            Intent camera = new Intent();
            camera.setAction("com.renvozo.mtxx.action.image_capture_lite");
            camera.setPackage(BaseApplication.getApplication().getPackageName());
            CameraIntentExtra extra = new CameraIntentExtra();
            if (CameraModeUtils.isValidMode(cameraMode)) {
                extra.cameraMode = cameraMode;
            }
            if (fromTo > 0) {
                extra.fromTo = fromTo;
            }
            camera.putExtra("CameraIntentExtra", extra);
            camera.putExtra("key_from_other_to_camera", true);
            camera.putExtra("key_forbid_presented_water_mark", true);
            startActivityForResult(camera, 502);
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Opens a single-select album without GIFs under request code 6. The stored channel is passed
     * as the default bucket only when non-empty.
     */
    private void startAlbum() {
        Activity activity = getSafeActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, AlbumActivity.class);
            intent.putExtra("FromTo", 6);
            intent.putExtra("enable_cancel_button", false);
            intent.putExtra("IS_NEED_SHOW_GIF", false);
            intent.putExtra("isMultipleSelected", false);
            String defaultBucketPath = AppConfig.getInstance().getStoredChannel(BaseApplication.getApplication());
            if (!TextUtils.isEmpty(defaultBucketPath)) {
                intent.putExtra("DefaultBucketPath", defaultBucketPath);
            }
            startActivityForResult(intent, 6);
        }
    }

    /**
     * Called by Base64ImageTarget with callbackName placed unquoted. For example, callbackName
     * "cb" and data "abc" give javascript:WebviewJsBridge.postMessage({handler:cb,
     * data:{img:'abc'}});, while empty or null data takes the code-110 branch.
     */
    String buildCallbackScript(String callbackName, String data) {
        if (!TextUtils.isEmpty(data)) {
            return "javascript:WebviewJsBridge.postMessage({handler:" + callbackName + ", data:{img:'" + data + "'}});";
        } else {
            return "javascript:WebviewJsBridge.postMessage({handler:" + callbackName + ", {code:110 }});";
        }
    }

    /**
     * Building the data string decodes the image and runs face detection, so it runs on the pool.
     * Both scripts are loaded on the UI thread in order: the _getCameraData_ event, then the
     * handler message. jsHandler is read when the worker runs, not when this is called.
     */
    private void postImageData(final WebView targetWebview, final String path, final int width, final int height) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String dataStr = buildImageDataString(path, width, height);
                    final String postMessageScript = "javascript:WebviewJsBridge.dispatchEvent('_getCameraData_'," + dataStr + ")";
                    final String callHttpScript = "javascript:MTJs.postMessage({handler: " + jsHandler + ", data: " + dataStr + "});";

                    Debug.log(TAG, "postImageData " + postMessageScript);

                    runOnUiThreadSafe(new Runnable() {
                        @Override
                        public void run() {
                            targetWebview.loadUrl(postMessageScript);
                            targetWebview.loadUrl(callHttpScript);
                            hideLoadingDialog();
                        }
                    });
                } catch (Exception e) {
                    Debug.log(TAG, "通过jsBridge调用_getCameraData_失败");
                    e.printStackTrace();
                    runOnUiThreadSafe(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();
                        }
                    });
                }
            }
        });
    }


    /**
     * Path quotes and backslashes are escaped, so a'b becomes a\'b inside img:'...'. Width and
     * height are the scaled sizes passed in.
     */
    private String buildImageDataString(String path, int width, int height) {
        StringBuilder dataStrSb = new StringBuilder();
        // [{img:'path',width:w,height:h,facepoint:[x1,y1,x2,y2,...]}]
        dataStrSb.append("[{");
        dataStrSb.append("img:'");
        // escape the path so it stays inside the single-quoted JS string
        dataStrSb.append(path == null ? null : path.replace("\\", "\\\\").replace("'", "\\'"));
        dataStrSb.append("',");
        dataStrSb.append("width:");
        dataStrSb.append(width);
        dataStrSb.append(",");
        dataStrSb.append("height:");
        dataStrSb.append(height);
        dataStrSb.append(",");
        dataStrSb.append("facepoint:");
        List<PointF> pointList = null;
        // The decode bound is the smaller of the preview's long side and the image's long side.
        // With a 1080x1920 preview and a 720x960 image, min(1920, 960) gives 960.
        int loadImageMaxSize = Math.max(SavePaths.previewWidth, SavePaths.previewHeight);
        Debug.log(TAG, "根据美容美化保存图片的规格获取的最大边： " + loadImageMaxSize);
        NativeBitmap nativeBitmap = MteImageLoader.loadImageFromFileToNativeBitmap(path, Math.min(loadImageMaxSize, Math.max(width, height)));
        int nativeBitmapWidth = nativeBitmap.getWidth();
        int nativeBitmapHeight = nativeBitmap.getHeight();
        Debug.log(TAG, "nativeBitmapWidth: " + nativeBitmapWidth);
        Debug.log(TAG, "nativeBitmapHeight: " + nativeBitmapHeight);

        // A zero width or height means the decode failed; pointList then stays null and facepoint
        // becomes [].
        if (nativeBitmapWidth > 0 && nativeBitmapHeight > 0) {
            Debug.log(TAG, "decode image succeed");
            FaceData faceData = com.renvozo.image_process.FaceDetector.detectFaces(nativeBitmap);
            if (faceData != null && faceData.getFaceCount() > 0) {
                Debug.log(TAG, "has facedata");
                InterPoint interPoint = new InterPoint();
                interPoint.run(nativeBitmap, faceData);
                // Only the first detected face's 171-point landmarks are sent, even when several
                // faces are found.
                pointList = interPoint.getLandmarks(0, InterPoint.PointType.TYPE_171);
                Debug.log(TAG, "detect face finished");
            }
        }
        // The native bitmap is recycled on every path through detection, after the landmarks have
        // been read out.
        nativeBitmap.recycle();

        dataStrSb.append(buildFacePointString(pointList));

        dataStrSb.append("}]");
        Debug.log(TAG, "data Str: " + dataStrSb.toString());
        return dataStrSb.toString();
    }

    /**
     * Flattens points into x,y pairs, putting commas between values but none after the last. For
     * example, (1.0,2.0) and (3.5,4.0) give [1.0,2.0,3.5,4.0]; a null or empty list gives [].
     */
    private String buildFacePointString(List<PointF> pointFList) {
        StringBuilder facePointStr = new StringBuilder();
        facePointStr.append("[");
        if (pointFList != null) {
            int size = pointFList.size();
            Debug.log(TAG, "listSize: " + size);
            for (int i = 0; i < size; i++) {
                PointF pointF = pointFList.get(i);
                facePointStr.append(pointF.x);
                facePointStr.append(",");
                facePointStr.append(pointF.y);
                if (i != size - 1) {
                    facePointStr.append(",");
                }
            }
        }
        facePointStr.append("]");
        Debug.log(TAG, "facePointString :" + facePointStr.toString());
        return facePointStr.toString();
    }

    @Override
    public boolean onExecuteUnknownScheme(CommonWebView commonWebView, Uri uri) {
        Debug.log(TAG, "onExecuteUnKnownScheme " + uri);
        return false;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        Debug.log(TAG, "onPageStarted " + url);
    }

    @Override
    public void onPageSuccess(WebView webView, String url) {
        Debug.log(TAG, "onPageSuccess " + url);
    }

    @Override
    public void onPageError(WebView webView, int errorCode, String description, String failingUrl) {
        Debug.log(TAG, "onPageError " + errorCode + " " + description + " " + failingUrl);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Lets the host pause the page outside the fragment's own onPause; resuming happens only in
     * onResume.
     */
    public void pauseWebView() {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Unregistering first stops MAIN-thread events from reaching a web view that is being torn
     * down. The view is detached from its parent and destroyed, then nulled so later null checks
     * skip it.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Returns null when detached, finishing or destroyed. Activity.isDestroyed exists only from
     * API 17, so older devices check finishing alone.
     */
    protected Activity getSafeActivity() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
            return activity;
        }
        return null;
    }

    /**
     * 在UI线程执行runnable
     */
    protected void runOnUiThreadSafe(Runnable r) {
        // Activity.runOnUiThread runs r immediately when already on the UI thread and posts it
        // otherwise; r is dropped if no usable activity exists.
        Activity activity = getSafeActivity();
        if (activity != null) {
            activity.runOnUiThread(r);
        }
    }

    /**
     * Set only by the AccountToken event; the login and share dispatches are skipped while it is
     * empty.
     */
    private String accessToken;

    /**
     * Stores the token and, only while this fragment is resumed, starts a new login with request
     * code 21 and "default_tag".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AccountToken token) {
        if (token != null) {
            accessToken = token.getToken();

            if (isResumed()) {
                AccountHelper.startNewLogin(getActivity(), 21, "default_tag");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TagCodeHolder tagCodeHolder) {
        if (tagCodeHolder != null) {
            switch (tagCodeHolder.getType()) {
                case 0:
                case 4: {
                    if (webView != null && !TextUtils.isEmpty(accessToken)) {
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Dispatches type 1 with the subtitle, once a token is known and the web view exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginParams loginParams) {
        if (loginParams != null && !TextUtils.isEmpty(accessToken) && webView != null) {
            webView.loadUrl(buildDispatchScript(accessToken, 1, loginParams.subtitle));
        }
    }

    /**
     * Dispatches type 2 with the app key, under the same conditions as the login dispatch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShareParams shareParams) {
        if (shareParams != null && !TextUtils.isEmpty(accessToken) && webView != null) {
            webView.loadUrl(buildDispatchScript(accessToken, 2, shareParams.appKey));
        }
    }

    /**
     * The token is used as the event name. Backslashes are escaped first, so the backslashes added
     * for quotes and line breaks are not doubled again. For example, token T, type 1 and data it's
     * give ...dispatchEvent('T',{type:1,data:'it\'s'}); null data becomes the literal null.
     */
    private String buildDispatchScript(String accessToken, int type, String data) {
        return "javascript:WebviewJsBridge.dispatchEvent('"
                + accessToken + "',{type:" + type + ",data:" + (data == null ? "null" : "'"
                + data.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r") + "'") + "});";
    }
}
