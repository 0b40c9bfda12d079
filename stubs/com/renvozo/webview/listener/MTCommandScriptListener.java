// Stand-in for the maker's web-view SDK command-script listener: what the SDK's own scripts ask of
// the app (share, login, events, opening a page...). Every request has a "not handled" default.
package com.renvozo.webview.listener;

import android.content.Context;

import com.renvozo.webview.mtscript.ScriptParams;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

public interface MTCommandScriptListener {

    /** Told when a share finished. */
    interface ShareCallback {
    }

    /** Told the answer of a generic request. */
    interface ResultCallback {
    }

    /** Told the answer of a data request. */
    interface DataCallback {
    }

    /** Told the answer of a state request. */
    interface StateCallback {
    }

    default void onWebViewShare(Context context, String imageUrl, String title, String content, String link, ShareCallback callback) {
    }

    default void onWebViewSharePhoto(Context context, String title, String imagePath, int type, ShareCallback callback) {
    }

    default void onWebViewLogEvent(Context context, String eventId, HashMap<String, String> params) {
    }

    default void onWebViewSyncState(Context context, boolean enable, String id, String createTime, StateCallback callback) {
    }

    default String onWebViewRequest(Context context, String type, HashMap<String, String> params, DataCallback callback) {
        return null;
    }

    default String onWebViewRequest(Context context, String type, HashMap<String, String> results, HashMap<String, String> params,
            DataCallback callback) {
        return null;
    }

    default void onWebViewExtraInfo(Context context, WebView webView, String jsonParams) {
    }

    default void onWebViewCall(Context context, String type, String data, ResultCallback callback) {
    }

    default void onWebViewLoadingStateChanged(Context context, boolean loading) {
    }

    default boolean onOpenAppUrl(Context context, String url) {
        return false;
    }

    default boolean isActionSupported(Context context, String actionName) {
        return false;
    }

    default void onWebViewOrientationChanged(Context context, boolean landscape) {
    }

    /** A page asked for another page (online url, or a local module path when offline). */
    default void openPage(Context context, boolean isOffline, String url, String params, ScriptParams scriptParams) {
    }

    /** Material data is being brought up to date (true) or is done (false). */
    default void onMaterialUpdating(Context context, boolean updating) {
    }
}
