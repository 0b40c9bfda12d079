/*
 * Handles a web page command that records AppsFlyer events. execute hands a handler to
 * requestModel and returns true at once. When the page's Model arrives, the event id is sent alone
 * if there are no attributes, and otherwise once per attribute value.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.bridge.ModuleBridge;
import com.renvozo.meitupic.community.MtCommandScript;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer key/value统计定义
 */
public class MTXXCountAppsFlyerScript extends MtCommandScript {
    /**
     * Creates a fresh script for each call.
     */
    @ExportedMethod
    public static MtCommandScript getMTXXCountAppsFlyerScriptInstance(Activity activity,
                                                                      CommonWebView webView, Uri uri) {
        return new MTXXCountAppsFlyerScript(activity, webView, uri);
    }

    public MTXXCountAppsFlyerScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean execute() {
        // success is never changed, so the result does not depend on the model ever arriving.
        boolean success = true;
        requestModel(new ModelScriptHandler<Model>(Model.class) {
            @Override
            protected void onReceiveModel(Model model) {
                // A null or empty map sends the bare event. In the loop only values are sent, so
                // attribute keys never reach the statistics call.
                if (model.attributes == null || model.attributes.size() == 0) {
                    ModuleBridge.appsFlyerStatistics(BaseApplication.getApplication(), model.eventId);
                } else {
                    for (Map.Entry<String, String> entry : model.attributes.entrySet()) {
                        ModuleBridge.appsFlyerStatistics(BaseApplication.getApplication(), model.eventId,
                                entry.getValue());
                    }
                }
            }
        });
        return success;
    }

    @Override
    public boolean isDirectCommand() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    public static class Model implements UnProguard {
        /**
         * eventId goes with every call; attributes may be null.
         */
        public String eventId;
        public HashMap<String, String> attributes;
    }

}
