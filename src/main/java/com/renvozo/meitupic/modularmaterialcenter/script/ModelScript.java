/*
 * Web-view command that asks its base class for the request parameters as a ScriptModel, through a
 * ModelScriptHandler, and passes the result to the ModelCallback given at construction. A null
 * callback drops the model. execute returns true as soon as the request is made, and the command
 * is not a redirect.
 */
package com.renvozo.meitupic.modularmaterialcenter.script;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.MtScriptBase;

public class ModelScript extends MtScriptBase {
    ModelCallback callback;

    public ModelScript(Activity activity, CommonWebView commonWebView, Uri uri, ModelCallback callback) {
        super(activity, commonWebView, uri);
        this.callback = callback;
    }

    @Override
    public boolean execute() {
        requestParams(new ModelScriptHandler<ScriptModel>(ScriptModel.class) {
            @Override
            protected void onReceiveModel(ScriptModel model) {
                if (callback != null) {
                    callback.onModelReceived(model);
                }
            }
        });
        return true;
    }

    @Override
    public boolean isRedirect() {
        return false;
    }
}
