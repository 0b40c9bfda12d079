/*
 * Shows a toast with text supplied by the web page. execute asks requestModel for a Model and
 * returns true immediately, and the toast appears when the handler receives the model.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meitupic.community.MtCommandScript;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

public class MTXXToastScript extends MtCommandScript {

    @ExportedMethod
    public static MtCommandScript getMTXXToastScriptInstance(Activity activity,
                                                             CommonWebView webView, Uri uri) {
        // Builds a new script for each invocation; no state is shared between them.
        return new MTXXToastScript(activity, webView, uri);
    }

    public MTXXToastScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean execute() {
        boolean success = true;
        requestModel(new ModelScriptHandler<Model>(Model.class) {
            @Override
            protected void onReceiveModel(Model model) {
                ToastUtils.show(model.content);
            }
        });
        return success;
    }

    @Override
    public boolean isDirectCommand() {
        return false;
    }

    /**
     * content holds the toast text and is the only value read from the page.
     */
    public static class Model implements UnProguard {
        /**
         * 弹窗的内容
         */
        public String content;
    }

}
