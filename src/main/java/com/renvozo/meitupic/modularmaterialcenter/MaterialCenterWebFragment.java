/*
 * Hosts the material center H5 page in an MTCommonWebView and serves its custom-scheme requests.
 * For downloadMaterial, postDataCategory and postData, a ModelScript delivers a ScriptModel that
 * fills one of two LongSparseArray caches, the fragment answers the page through
 * WebviewJsBridge.postMessage, and it may start a background material sync. Download state comes
 * back as EventBus MaterialEntity events, which update the cached entities. A main-thread Handler
 * throttles those updates into _updateDownloadProgress_ and _updateCategory_ events for the page.
 * The web view is set up either in onCreateView or later in onDone, so the other paths check it
 * for null, and each cache also serves as the lock for itself.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.renvozo.debugpanel.Callback;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog.AlertDialogBuilder;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.uxkit.util.preference.Option;
import com.renvozo.library.uxkit.widget.LoadingDialog;
import com.renvozo.meitupic.framework.web.MTCommonWebView;
import com.renvozo.meitupic.framework.web.delegate.WebDialogHolder;
import com.renvozo.meitupic.framework.web.delegate.WebPageEventListener;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.common.LimitTipsConfig;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.download.TurnOnNotificationDialog;
import com.renvozo.meitupic.modularmaterialcenter.script.ModelCallback;
import com.renvozo.meitupic.modularmaterialcenter.script.ModelScript;
import com.renvozo.meitupic.modularmaterialcenter.script.ScriptModel;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.webview.listener.SimpleWebViewListener;
import com.renvozo.webview.listener.WebViewListener;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.WebViewUtils;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 素材中心 WebView Fragment
 */
public class MaterialCenterWebFragment extends Fragment implements Callback {
    public static final String TAG = FilterCategoryFragment.class.getName();
    /**
     * Whether downloads may go ahead off Wi-Fi without asking. It is seeded in onCreate from the
     * FILTER sub-module option and becomes true once the user confirms the non-Wi-Fi dialog.
     */
    private boolean nonWifiDownloadAllowed = false;

    /**
     * Null until initWebView assigns it and again after onDestroy; it also stays null when
     * initWebView returns early because no local page was found.
     */
    private MTCommonWebView webView;
    private View rootView;

    /**
     * Makes initWebView run once, whether it is reached from onCreateView or from onDone.
     */
    private boolean viewInitialized = false;
    /**
     * Read from the arguments in onCreate; when false, page loading waits for onDone.
     */
    private boolean needUpdateImmediately = false;

    /**
     * Stores the flag in the arguments bundle, which onCreate reads back.
     */
    public static MaterialCenterWebFragment newInstance(boolean needUpdateImmediately) {
        MaterialCenterWebFragment fragment = new MaterialCenterWebFragment();

        Bundle args = new Bundle();
        args.putBoolean("needUpdateImmediately", needUpdateImmediately);
        fragment.setArguments(args);

        return fragment;
    }

    public MaterialCenterWebFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no activity, all of the host-dependent setup is skipped, but the EventBus
        // registration at the end still happens.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                needUpdateImmediately = arguments.getBoolean("needUpdateImmediately", false);
            }

            // A missing option counts as not allowed.
            final Option<Boolean> booleanOption = LimitTipsConfig.subModuleTips.get(SubModule.FILTER);
            nonWifiDownloadAllowed = booleanOption != null && booleanOption.getBooleanValue();
            // The dialog host is optional; without it, setLoadingDialogVisible does nothing.
            if (activity instanceof WebDialogHolder) {
                dialogHost = (WebDialogHolder) activity;
            }
            // The page event listener is required. It is taken from the activity, else from the
            // parent fragment; if neither provides it, creation stops with a ClassCastException.
            if (activity instanceof WebPageEventListener) {
                scriptExpandListener = (WebPageEventListener) activity;
            } else {
                final Fragment parentFragment = getParentFragment();
                if (parentFragment != null && parentFragment instanceof WebPageEventListener) {
                    scriptExpandListener = (WebPageEventListener) parentFragment;
                } else {
                    throw new ClassCastException(activity.toString() + " must implement OnMTCommandScriptExpandListener");
                }
            }
        }
        // Paired with the unregister in onDestroy; from here on, MaterialEntity events reach
        // EventSubscriber.
        EventBus.getDefault().register(eventSubscriber);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            // A non-empty category map means the page has already posted its category data, so
            // statuses are pushed again, throttled, to reflect downloads that changed while the
            // fragment was paused.
            if (categoryStatusMap.size() > 0) {
                scheduleCategoryUpdate();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering and removing the queued runnables first keeps throttled updates from
        // running against the web view that is about to be destroyed.
        EventBus.getDefault().unregister(eventSubscriber);
        handler.removeCallbacks(progressUpdater);
        handler.removeCallbacks(categoryUpdater);
        if (webView != null) {
            // The web view is detached from its parent before destroy, and the field is cleared so
            // later callbacks see null.
            ViewParent viewParent = webView.getParent();
            if (viewParent != null && viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_webview_h5, container, false);
        // With the flag set, the page loads right away; otherwise rootView is kept and onDone
        // loads it later.
        if (needUpdateImmediately) {
            initWebView(rootView);
            viewInitialized = true;
        }
        return rootView;
    }

    /**
     * Chooses the page URL from the host activity's intent. EXTRA_ONLINE_HTML_FILE wins; if it is
     * empty, a local file path is built from EXTRA_LOCAL_MODULAR and
     * EXTRA_LOCAL_INDEX_RELATIVE_PATH and turned into a file URI, and the module id and assets
     * path are also passed to request. getActivity() must be non-null when this runs.
     */
    private void initWebView(final View view) {
        String moduleId = null;
        String localAssetsPath = null;
        String onlineHtmlUrl = null;
        String initData = null;
        Intent intent = getActivity().getIntent();
        if (null != intent) {
            onlineHtmlUrl = intent.getStringExtra("EXTRA_ONLINE_HTML_FILE");
            if (TextUtils.isEmpty(onlineHtmlUrl)) {
                moduleId = intent.getStringExtra("EXTRA_LOCAL_MODULAR");
                localAssetsPath = intent.getStringExtra("EXTRA_LOCAL_ASSETS_RELATIVE_PATH");

                final String indexRelativePath = intent.getStringExtra("EXTRA_LOCAL_INDEX_RELATIVE_PATH");
                final String localHtml = WebViewUtils.getLocalHtmlPath(moduleId, indexRelativePath);

                // No local page: returning before the field is assigned leaves webView null, so no
                // page is shown.
                if (TextUtils.isEmpty(localHtml)) {
                    return;
                } else {
                    onlineHtmlUrl = Uri.fromFile(new File(localHtml)).toString();
                }
            }
            // EXTRA_DATA is passed as init data for both online and local pages.
            initData = intent.getStringExtra("EXTRA_DATA");
        }

        webView = (MTCommonWebView) view.findViewById(R.id.common_web_view);
        // Page start, success and error are reported through webViewListener, which shows and
        // hides the loading dialog.
        webView.setIsCanSaveImageOnLongPress(false);
        webView.setIsNeedShowErrorPage(false);
        webView.setCommonWebViewListener(webViewListener);
        webView.setMTCommandScriptListener(scriptExpandListener);
        webView.request(onlineHtmlUrl, moduleId, localAssetsPath, initData, null);
    }

    /**
     * Returns true when the web view used the back press to go back in its own history; false
     * tells the caller to handle the press itself.
     */
    public boolean handleBack() {
        boolean hasHandledBack = false;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            hasHandledBack = true;
        }
        return hasHandledBack;
    }

    /**
     * Returns true only when the host activity is alive and a network is present. It shows a toast
     * when offline, and returns false without a toast when the activity is gone.
     */
    private boolean checkNetworkAvailable() {
        boolean networkAvailable = false;

        Activity activity = getActivity();
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older versions check
        // isFinishing alone.
        if (activity != null && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                ToastUtils.show(R.string.feedback_error_network);
            } else {
                networkAvailable = true;
            }
        }

        return networkAvailable;
    }

    /**
     * Handles the downloadMaterial scheme. On Wi-Fi, or off Wi-Fi once allowed, the download
     * script runs at once; otherwise the user is asked first, and nothing happens when the network
     * check fails.
     */
    private void downloadMaterial(final CommonWebView view, final Uri uri) {
        if (checkNetworkAvailable()) {
            boolean wifiEnabled = NetworkUtils.isWifi(BaseApplication.getBaseApplication());
            if (wifiEnabled) {
                runDownloadScript(view, uri);
            } else {
                // 没有 WiFi
                if (nonWifiDownloadAllowed) {
                    runDownloadScript(view, uri);
                } else {
                    // The loadingDialog field holds this confirmation dialog; the check keeps a
                    // second one from opening while one is already showing.
                    if (loadingDialog == null || !loadingDialog.isShowing()) {
                        final AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                        builder.setTitle(R.string.network_alert);
                        builder.setMessage(R.string.non_wifi_alert);
                        builder.setPositiveButton(R.string.meitu_material_center__batch_download_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        nonWifiDownloadAllowed = true;
                                        // Stores the choice under a FILTER-specific key, so the
                                        // next onCreate reads it as allowed and the dialog is not
                                        // shown again.
                                        LimitTipsConfig.subModuleTips.put(
                                                SubModule.FILTER,
                                                new Option(
                                                        "key_non_wifi_download_prefix"
                                                                + SubModule.FILTER.name(), Boolean.TRUE));
                                        runDownloadScript(view, uri);
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        loadingDialog = builder.create(2);
                        loadingDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Returns the activity only while it is neither finishing nor destroyed; callers treat null as
     * a reason to drop the request.
     */
    protected Activity getActiveActivity() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
            return activity;
        } else {
            return null;
        }
    }

    /**
     * Runs the command on the UI thread; when no live activity exists, the command is dropped.
     */
    protected void runOnActivity(final Runnable command) {
        final Activity activity = getActiveActivity();
        if (activity != null) {
            activity.runOnUiThread(command);
        }
    }

    /**
     * Executes a ModelScript for the scheme URI and gives it a MaterialDownloadCallback, which
     * receives the resulting ScriptModel and queues the downloads.
     */
    private void runDownloadScript(final CommonWebView view, final Uri uri) {
        final Activity activity = getActiveActivity();
        if (activity == null) {
            return;
        }

        final ModelCallback scriptCallback =
                new MaterialDownloadCallback(MaterialCenterWebFragment.this, uri, view);
        (new ModelScript(activity, view, uri, scriptCallback)).execute();
    }

    /**
     * Serves postDataCategory. When the ScriptModel arrives, the category map is rebuilt from
     * model.categoryIds, statuses are filled in and sent back under the URI's handler, and a
     * background sync starts if MaterialCenterHelper reports model.categoryId as out of date.
     */
    private void handlePostCategoryData(final CommonWebView view, final Uri uri) {
        Activity activity = getActiveActivity();
        if (activity == null) {
            return;
        }

        final ModelCallback scriptCallback = new ModelCallback() {
            @Override
            public void onModelReceived(ScriptModel model) {
                final String handler = uri.getQueryParameter("handler");
                final long categoryId = model.categoryId;
                String lastUpdated = model.updated_at;
                List<Long> materialIds = model.categoryIds;
                // All three are required: a positive category id, a non-null id list and a handler
                // query parameter. Otherwise the page gets no reply and the map is left as it was.
                if (categoryId > 0 && materialIds != null && handler != null) {
                    synchronized (categoryStatusMap) {
                        // The map is replaced, not merged, so it holds only the ids of the latest
                        // post; non-positive ids are skipped and duplicates collapse into one key.
                        categoryStatusMap.clear();
                        for(Long materialId: materialIds) {
                            if (materialId > 0) {
                                categoryStatusMap.put(materialId, null);
                            }
                        }
                        if (categoryStatusMap.size() > 0) {
                            // Fills each key's value with its download status; any key still null
                            // is sent as status 0.
                            MaterialCenterHelper.checkDownloadStatus(categoryStatusMap);
                            // The reply is built under the same lock that the sync thread takes,
                            // so it reflects the statuses just checked.
                            postMessageToJs(view, handler, buildCategoryStatusJson(categoryStatusMap));
                            if (MaterialCenterHelper.isUpdateNeeded(categoryId, lastUpdated)) {
                                Debug.log("MaterialCenter",
                                        "服务器数据和本地数据不一致，更新" + categoryId + ",具体分类的唯一标识:" + lastUpdated);
                                // The listener sees updating=true here and false at the end of the
                                // background task, whether or not the sync failed.
                                scriptExpandListener.onMaterialUpdating(getContext(), true);
                                ThreadPool.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Any return from syncMaterials other than 0 counts as
                                        // failure. Statuses are re-read only after a successful
                                        // sync, under the map's lock because this runs on a pool
                                        // thread.
                                        boolean failed = MaterialCenterHelper.syncMaterials(categoryId, AppConfig.isApiTestMode()) != 0;
                                        if (!failed) {
                                            synchronized (categoryStatusMap) {
                                                failed = !MaterialCenterHelper.checkDownloadStatus(categoryStatusMap);
                                            }
                                        }
                                        if (failed) {
                                            Debug.log("MaterialCenter", "素材列表获取失败或获取到的数据还是不一致");
                                        }
                                        // The category's new count is cleared even when the sync
                                        // or the re-check failed.
                                        MaterialCenterHelper.clearNewCount(categoryId);
                                        scriptExpandListener.onMaterialUpdating(getContext(), false);
                                    }
                                });
                            } else {
                                Debug.log("MaterialCenter", "服务器数据和本地数据一致，不更新");
                            }
                        }
                    }
                }
            }
        };
        (new ModelScript(activity, view, uri, scriptCallback)).execute();
    }

    /**
     * Serves postData the same way for materials: materialsById is rebuilt from model.materialIds,
     * loadMaterialsByIds fills in the entities, and the page gets their status and progress under
     * the URI's handler. These stored entities are the ones EventSubscriber later updates and
     * MaterialDownloadCallback queues.
     */
    private void handlePostMaterialData(final CommonWebView view, final Uri uri) {
        final Activity activity = getActiveActivity();
        if (activity == null) {
            return;
        }

        final ModelCallback scriptCallback = new ModelCallback() {
            @Override
            public void onModelReceived(ScriptModel model) {
                final String handler = uri.getQueryParameter("handler");
                final long categoryId = model.categoryId;
                String lastUpdated = model.updated_at;
                List<Long> materialIds = model.materialIds;
                if (categoryId > 0 && materialIds != null && handler != null) {
                    synchronized (materialsById) {
                        // Cleared and refilled under the map's own lock, which EventSubscriber and
                        // MaterialDownloadCallback also take; non-positive ids are skipped.
                        materialsById.clear();
                        for(Long materialId: materialIds) {
                            if (materialId > 0) {
                                materialsById.put(materialId, null);
                            }
                        }

                        if (materialsById.size() > 0) {
                            MaterialCenterHelper.loadMaterialsByIds(categoryId, materialsById);
                            postMessageToJs(view, handler, buildMaterialProgressJson(materialsById));
                            if (MaterialCenterHelper.isUpdateNeeded(categoryId, lastUpdated)) {
                                Debug.log("MaterialCenter",
                                        "服务器数据和本地数据不一致，更新" + categoryId + ",具体分类的唯一标识:" + lastUpdated);
                                scriptExpandListener.onMaterialUpdating(getContext(), true);
                                ThreadPool.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean failed = MaterialCenterHelper.syncMaterials(categoryId, AppConfig.isApiTestMode()) != 0;
                                        if (!failed) {
                                            synchronized (materialsById) {
                                                // If reloading after a successful sync returns
                                                // false, that is also logged as a failure.
                                                failed = !MaterialCenterHelper.loadMaterialsByIds(categoryId, materialsById);
                                            }
                                        }
                                        if (failed) {
                                            Debug.log("MaterialCenter", "素材列表获取失败或获取到的数据还是不一致");
                                        }
                                        scriptExpandListener.onMaterialUpdating(getContext(), false);
                                    }
                                });
                            } else {
                                Debug.log("MaterialCenter", "服务器数据和本地数据一致，不更新");
                            }
                        }
                    }
                }
            }
        };
        (new ModelScript(activity, view, uri, scriptCallback)).execute();
    }

    /**
     * Calls WebviewJsBridge.postMessage through a javascript: URL. The data text is inserted as
     * raw JavaScript, while the handler first passes through toJsHandler.
     */
    private void postMessageToJs(CommonWebView view, String handler, String data) {
        view.loadUrl("javascript:WebviewJsBridge.postMessage({handler: " + toJsHandler(handler) + ", data: " + data + "});");
    }

    private static String toJsHandler(String handler) {
        try {
            return String.valueOf(Long.parseLong(handler));
        } catch (NumberFormatException e) {
            StringBuilder sb = new StringBuilder("'");
            for (char c : handler.toCharArray()) {
                if (Character.isLetterOrDigit(c) || c == '_') {
                    sb.append(c);
                } else {
                    sb.append(String.format(Locale.US, "\\u%04x", (int) c));
                }
            }
            return sb.append('\'').toString();
        }
    }

    /**
     * Routes the page's custom-scheme URIs by host. Returning true marks the URI as handled by
     * this fragment; unknown hosts return false.
     */
    WebViewListener webViewListener = new SimpleWebViewListener() {
        @Override
        public boolean onExecuteScheme(final CommonWebView view, final Uri uri) {
            boolean hasHandled = true;
            switch (uri.getHost()) {
                case "downloadMaterial":
                    downloadMaterial(view, uri);
                    break;
                case "postDataCategory":
                    handlePostCategoryData(view, uri);
                    break;
                case "postData":
                    handlePostMaterialData(view, uri);
                    break;
                default:
                    hasHandled = false;
            }

            return hasHandled;
        }

        @Override
        public boolean onInterceptWebView(CommonWebView view) {
            return false;
        }

        @Override
        public boolean onDownloadStart(String url, String contentDisposition, String mimetype, String userAgent, long contentLength) {
            return false;
        }

        @Override
        public boolean onExecuteUnknownScheme(CommonWebView view, Uri uri) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Debug.log("MaterialCenter", "onPageStarted");
            // Page start shows the shared loading dialog; success and error both hide it.
            setLoadingDialogVisible(true);
        }

        @Override
        public void onPageSuccess(WebView view, String url) {
            Debug.log("MaterialCenter", "onPageFinished");
            setLoadingDialogVisible(false);
        }

        @Override
        public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
            Debug.log("MaterialCenter", "onPageFinished");
            setLoadingDialogVisible(false);
        }
    };

    /**
     * Re-reads download statuses into the category map and fires _updateCategory_ with the whole
     * map. It does nothing while the map is empty or the view is null, and categoryUpdater is its
     * caller.
     */
    private void dispatchCategoryUpdate(final CommonWebView view) {
        synchronized (categoryStatusMap) {
            if (view != null && categoryStatusMap.size() > 0) {
                MaterialCenterHelper.checkDownloadStatus(categoryStatusMap);
                view.loadUrl("javascript:WebviewJsBridge.dispatchEvent('_updateCategory_'," +
                        buildCategoryStatusJson(categoryStatusMap) + ")");
            }
        }
    }

    /**
     * Package-private so that MaterialDownloadCallback can push progress for the entities it has
     * just queued.
     */
    void dispatchDownloadProgress(final CommonWebView view, final List<MaterialEntity> materials) {
        view.loadUrl("javascript:WebviewJsBridge.dispatchEvent('_updateDownloadProgress_'," +
                buildMaterialListJson(materials) + ")");
    }

    /**
     * Sends every entity queued since the last flush; progressUpdater is its caller.
     */
    private void dispatchDownloadProgressMap(final CommonWebView view, final LongSparseArray<MaterialEntity> materials) {
        view.loadUrl("javascript:WebviewJsBridge.dispatchEvent('_updateDownloadProgress_'," +
                buildMaterialProgressJson(materials) + ")");
    }

    /**
     * Keyed by the ids from the latest postDataCategory model. Values are download statuses, null
     * until checkDownloadStatus fills them in. Every read and write of the map synchronizes on the
     * map itself.
     */
    private final LongSparseArray<Integer> categoryStatusMap = new LongSparseArray<Integer>();
    /**
     * Keyed by material id from the latest postData model and holding the entities loaded for
     * those ids. It is package-private and serves as the lock shared with
     * MaterialDownloadCallback.
     */
    final LongSparseArray<MaterialEntity> materialsById = new LongSparseArray<MaterialEntity>();
    /**
     * Entities whose state changed since the last progress flush. Keying by material id collapses
     * repeated events for one material into one entry; only EventSubscriber and progressUpdater
     * touch it.
     */
    private final LongSparseArray<MaterialEntity> pendingMaterials = new LongSparseArray<MaterialEntity>();

    /**
     * Builds a JavaScript array literal in key order, such as
     * [{categoryId:5,status:1},{categoryId:8,status:0}]. An empty map returns null, which callers
     * avoid by checking the size first.
     */
    private String buildCategoryStatusJson(LongSparseArray<Integer> categoryStatusMap) {
        String json = null;
        if (categoryStatusMap.size() > 0) {
            for(int i = 0; i < categoryStatusMap.size(); ++i) {
                if (json == null) {
                    json = '[' + buildCategoryStatusEntry(categoryStatusMap.keyAt(i), categoryStatusMap.valueAt(i));
                } else {
                    json += "," + buildCategoryStatusEntry(categoryStatusMap.keyAt(i), categoryStatusMap.valueAt(i));
                }
            }

            json += ']';
        }

        return json;
    }

    private String buildCategoryStatusEntry(long categoryId, Integer status) {
        // A null status, meaning not yet checked, is sent as 0.
        return "{categoryId:" + categoryId + ",status:" + (status == null ? 0 : toStatusCode(status)) + '}';
    }

    /**
     * Same array form for materials, such as [{materialId:7,status:2,progress:40}]; an empty map
     * returns null.
     */
    private String buildMaterialProgressJson(LongSparseArray<MaterialEntity> materials) {
        String json = null;
        if (materials.size() > 0) {
            for(int i = 0; i < materials.size(); ++i) {
                if (json == null) {
                    json = '[' + buildMaterialEntry(materials.keyAt(i), materials.valueAt(i));
                } else {
                    json += ',' + buildMaterialEntry(materials.keyAt(i), materials.valueAt(i));
                }
            }

            json += ']';
        }

        return json;
    }

    /**
     * Skips null list entries and takes each id from its entity. It returns null when the list is
     * empty or holds only nulls.
     */
    private String buildMaterialListJson(List<MaterialEntity> materials) {
        String json = null;
        if (materials.size() > 0) {
            for(MaterialEntity entity: materials) {
                if (entity != null) {
                    if (json == null) {
                        json = '[' + buildMaterialEntry(entity.getMaterialId(), entity);
                    } else {
                        json += ',' + buildMaterialEntry(entity.getMaterialId(), entity);
                    }
                }
            }

            if (json != null) {
                json += ']';
            }
        }

        return json;
    }

    /**
     * An id with no loaded entity is reported as status 0, progress 0.
     */
    private String buildMaterialEntry(long materialId, MaterialEntity entity) {
        return entity == null ?
                        "{materialId:" + materialId + ",status:0,progress:0}" :
                        "{materialId:" + materialId + ",status:" + toStatusCode(entity.getDownloadStatus()) +
                                ",progress:" + entity.getDownloadProgress() + '}';
    }

    /**
     * Passes 1 and 2 through and folds every other status into 0, so the page only ever sees 0, 1
     * or 2.
     */
    private int toStatusCode(int status) {
        switch (status) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private final EventSubscriber eventSubscriber = new EventSubscriber();

    public class EventSubscriber {
        /**
         * Runs on the main thread for each MaterialEntity posted to the default EventBus. If the
         * event matches a loaded material, its download time, status and progress are copied into
         * the stored instance, so later replies and re-downloads see current values. Only
         * non-downloading states are queued for the page, flushed at most once per 100 ms. If the
         * material's sub-category is among the page's category keys, a category refresh is also
         * scheduled.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(MaterialEntity materialEntity) {
            synchronized (materialsById) {
                if (materialsById.size() > 0) {
                    MaterialEntity e = materialsById.get(materialEntity.getMaterialId());
                    if (e != null) {
                        // When the event carries the very instance stored here, it is already
                        // current and the copy is skipped.
                        if (e != materialEntity) {
                            e.setDownloadedTime(materialEntity.getDownloadedTime());
                            e.setDownloadStatus(materialEntity.getDownloadStatus());
                            e.setDownloadProgress(materialEntity.getDownloadProgress());
                        }
                        if (e.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING) {
                            pendingMaterials.put(e.getMaterialId(), e);
                            // Throttle example: 30 ms after the last flush gives delay 70 and a
                            // delayed post, while 150 ms after gives -50 and an immediate post.
                            // Removing the queued callback first makes a burst of events end in a
                            // single flush. lastProgressPostTime starts at 0, so the first event
                            // flushes at once.
                            long elapsedTime = System.currentTimeMillis() - lastProgressPostTime;
                            long delay = 100 - elapsedTime;
                            handler.removeCallbacks(progressUpdater);
                            if (delay <= 0) {
                                handler.post(progressUpdater);
                            } else {
                                handler.postDelayed(progressUpdater, delay);
                            }
                        }
                    }
                }
            }
            synchronized (categoryStatusMap) {
                if (categoryStatusMap.size() > 0
                        && materialEntity.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING
                        && categoryStatusMap.get(materialEntity.getSubCategoryId()) != null) {
                    scheduleCategoryUpdate();
                }
            }
        }

        private EventSubscriber() {
        }
    }

    /**
     * Created without a Looper, so it is bound to the thread that constructs the fragment, and
     * every throttled dispatch runs there.
     */
    Handler handler = new Handler();

    /**
     * Stamps the time before dispatching so the 100 ms throttle counts from this flush. Pending
     * entries are cleared only after they are sent, and they are kept when the web view is gone.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            lastProgressPostTime = System.currentTimeMillis();
            if (webView != null) {
                dispatchDownloadProgressMap(webView, pendingMaterials);
                pendingMaterials.clear();
            }
        }
    };

    /**
     * Category refresh run by scheduleCategoryUpdate; it stamps lastCategoryUpdateTime for the 500
     * ms throttle.
     */
    Runnable categoryUpdater = new Runnable() {
        @Override
        public void run() {
            Debug.log("MaterialCenter", "分类信息需要更新");
            lastCategoryUpdateTime = System.currentTimeMillis();
            if (webView != null) {
                dispatchCategoryUpdate(webView);
            }
        }
    };

    private long lastProgressPostTime;
    private long lastCategoryUpdateTime;

    /**
     * Same throttle with a 500 ms window: a call 200 ms after the last refresh posts with delay
     * 300. Removing the earlier post makes overlapping requests collapse into one refresh.
     */
    private void scheduleCategoryUpdate() {
        long elapsedTime = System.currentTimeMillis() - lastCategoryUpdateTime;
        long delay = 500 - elapsedTime;
        handler.removeCallbacks(categoryUpdater);
        if (delay <= 0) {
            handler.post(categoryUpdater);
        } else {
            handler.postDelayed(categoryUpdater, delay);
        }
    }

    /**
     * Set when the activity implements WebDialogHolder; it keeps the loading dialog that is shown
     * during page loads.
     */
    private WebDialogHolder dialogHost;
    /**
     * Holds the non-Wi-Fi confirmation dialog built in downloadMaterial, not the page loading
     * dialog.
     */
    private Dialog loadingDialog;
    /**
     * Resolved in onCreate from the activity or the parent fragment. It receives the web view's
     * command-script callbacks and the start and end notifications of material updates.
     */
    private WebPageEventListener scriptExpandListener;

    /**
     * Deferred load path: if the view exists but the page was not loaded in onCreateView, it loads
     * now. Before onCreateView, rootView is null and nothing happens.
     */
    @Override
    public void onDone() {
        if (rootView != null && !viewInitialized) {
            initWebView(rootView);
            viewInitialized = true;
        }
    }

    /**
     * Shows or hides the dialog kept by dialogHost. On first show it creates a cancellable
     * LoadingDialog and stores it back in the host for reuse; it does nothing without a live
     * activity or a dialog host.
     */
    private void setLoadingDialogVisible(boolean visible) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())
                && dialogHost != null) {
            Dialog dialog = dialogHost.getDialog();
            if (visible) {
                if (dialog == null) {
                    dialog = new LoadingDialog(activity);
                    dialog.setCancelable(true);
                    dialogHost.setDialog(dialog);
                }
                if (!dialog.isShowing()) {
                    dialog.setCancelable(true);
                    dialog.show();
                }
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Reached through DownloadCallbackRunnable after downloads are queued. It launches
     * TurnOnNotificationDialog through its Launcher on the live activity, and does nothing when no
     * activity is active.
     */
    final void openMaterialManager() {
        final Activity activity = getActiveActivity();
        if (activity == null) {
            return;
        }

        final TurnOnNotificationDialog.Launcher launcher = new TurnOnNotificationDialog.Launcher();
        launcher.launch(activity);
    }
}
