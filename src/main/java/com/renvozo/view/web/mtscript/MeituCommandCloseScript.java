/*
 * Closes the hosting activity when the web page asks, by finishing it directly in execute.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.meitupic.community.MtCommandScript;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.webview.core.CommonWebView;

/**
 * 网页端请求关闭webview。
 */
public class MeituCommandCloseScript extends MtCommandScript {

    /**
     * Builds a new script for each invocation.
     */
    @ExportedMethod
    public static MtCommandScript getMeituCommandCloseScriptInstance(Activity activity,
            CommonWebView webView, Uri uri) {
        return new MeituCommandCloseScript(activity, webView, uri);
    }

    public MeituCommandCloseScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean execute() {
        // With no attached activity nothing happens, yet execute still returns true.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
        return true;
    }

    @Override
    public boolean isDirectCommand() {
        // Reported as a direct command, like the album and camera scripts, while the scripts that
        // go through requestModel return false.
        return true;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
