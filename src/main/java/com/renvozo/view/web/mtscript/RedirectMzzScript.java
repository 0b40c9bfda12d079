/*
 * A web-command script whose execute calls ModuleBridge.openPrizeClawWebView with the script's
 * activity; the exported static factory wraps the constructor so callers receive it as an
 * MtCommandScript.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.meitupic.bridge.ModuleBridge;
import com.renvozo.meitupic.community.MtCommandScript;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.webview.core.CommonWebView;

public class RedirectMzzScript extends MtCommandScript {
    public RedirectMzzScript(Activity activity, CommonWebView commonWebView, Uri uri) {
        super(activity, commonWebView, uri);
    }

    @ExportedMethod
    public static MtCommandScript getRedirectMzzScriptInstance(Activity activity, CommonWebView commonWebView, Uri uri) {
        return new RedirectMzzScript(activity, commonWebView, uri);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean execute() {
        ModuleBridge.openPrizeClawWebView(getActivity());
        // Returns false even after opening the view; canHandle and isEnabled also report false for
        // every URI.
        return false;
    }

    public boolean canHandle() {
        return false;
    }
}
