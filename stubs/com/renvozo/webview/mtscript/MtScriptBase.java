// Stand-in for the maker's web-view SDK MtScriptBase: one command that a page sent as a script link
// (scheme://host?params). Its parameters are the link's query, or the JSON in its "data" parameter.
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.GsonUtil;
import com.renvozo.webview.utils.ThreadUtils;

import java.lang.ref.WeakReference;

public abstract class MtScriptBase {

    private final WeakReference<Activity> activityRef;
    private final WeakReference<CommonWebView> webViewRef;
    private final Uri uri;

    public MtScriptBase(Activity activity, CommonWebView webView, Uri uri) {
        this.activityRef = new WeakReference<>(activity);
        this.webViewRef = new WeakReference<>(webView);
        this.uri = uri;
    }

    /** true when the command was carried out. */
    public abstract boolean execute();

    public boolean isBlocking() {
        return false;
    }

    public boolean isDirectCommand() {
        return true;
    }

    public boolean isRedirect() {
        return false;
    }

    /** A command of the same kind within a second counts as a double tap. */
    public boolean shouldCheckDuplicate() {
        return true;
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    public CommonWebView getWebView() {
        return webViewRef.get();
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getProtocolUri() {
        return uri;
    }

    public String getParam(String key) {
        return uri == null ? null : uri.getQueryParameter(key);
    }

    public boolean getBooleanParam(String key) {
        String value = getParam(key);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /** The page's callback handler for the answer. */
    public String getHandlerCode() {
        return getParam("handler");
    }

    protected void runOnUiThread(Runnable runnable) {
        ThreadUtils.runOnMainThread(runnable);
    }

    protected <T> void requestParams(ModelScriptHandler<T> handler) {
        handler.handle(GsonUtil.fromJson(readParamsJson(), handler.modelClass));
    }

    protected <T> void requestModel(ModelScriptHandler<T> handler) {
        requestParams(handler);
    }

    private String readParamsJson() {
        String data = getParam("data");
        if (!TextUtils.isEmpty(data)) {
            return data;
        }
        JsonObject json = new JsonObject();
        if (uri != null && uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                json.addProperty(name, uri.getQueryParameter(name));
            }
        }
        return json.toString();
    }

    /** Receives the command's parameters as a T; a parameter text that does not parse gives null. */
    public abstract class ModelScriptHandler<T> {
        final Class<T> modelClass;

        public ModelScriptHandler(Class<T> modelClass) {
            this.modelClass = modelClass;
        }

        protected void handle(T model) {
            if (model != null) {
                onReceiveModel(model);
            }
        }

        protected void onReceiveModel(T model) {
        }
    }
}
