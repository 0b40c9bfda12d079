/*
 * Handles a web request to show the material update dialog by delegating to an UpdateController
 * bound to the script's activity.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.meitupic.community.MtCommandScript;
import com.renvozo.meitupic.materialcenter.update.UpdateController;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.webview.core.CommonWebView;

/**
 * 描述：更新素材 popup
 */
public class MeituCommandUpdateScript extends MtCommandScript {
    /**
     * Created on first use with whatever activity is available then, and reused by later executes
     * of the same instance.
     */
    private UpdateController materialHelper;

    public MeituCommandUpdateScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }
    
    @ExportedMethod
    public static MtCommandScript getMeituCommandUpdateScriptInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new MeituCommandUpdateScript(activity,webView,uri);
    }

    @Override
    public boolean execute() {
        // Shows the dialog and reports true without waiting for any user action in it.
        updateMaterial();
        return true;
    }

    @Override
    public boolean isBlocking() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    private void updateMaterial() {
        if (materialHelper == null) {
            materialHelper = new UpdateController(getActivity());
        }
        materialHelper.showUpdateDialog();
    }
}
