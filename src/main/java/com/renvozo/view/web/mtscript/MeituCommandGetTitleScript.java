/*
 * Passes a title from the web page to the hosting activity. execute requests a Model and returns
 * true at once. When the model arrives, the title goes to notifyUrl, but only if the activity
 * implements WebPageEventListener; otherwise it is dropped.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.meitupic.community.MtCommandScript;
import com.renvozo.meitupic.framework.web.delegate.WebPageEventListener;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

/**
 * 网页端传递title到webview。
 */
public class MeituCommandGetTitleScript extends MtCommandScript {

    @ExportedMethod
    public static MtCommandScript getMeituCommandGetTitleScriptInstance(Activity activity,
            CommonWebView webView, Uri uri) {
        return new MeituCommandGetTitleScript(activity, webView, uri);
    }

    public MeituCommandGetTitleScript(Activity activity, CommonWebView webView, Uri uri) {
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
                // If getActivity returns null or an object of another type, instanceof is false
                // and nothing is sent.
                if (getActivity() instanceof WebPageEventListener) {
                    ((WebPageEventListener) getActivity()).notifyUrl(model.title);
                }
            }

        });

        return success;
    }

    @Override
    public boolean isDirectCommand() {
        return false;
    }

    public static class Model implements UnProguard {
        /**
         * The page's title text, passed on as is.
         */
        public String title;
    }

}
