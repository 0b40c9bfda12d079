/*
 * Base type for the web command scripts that ModuleBridge casts its factory results to. Subclasses
 * pass activity, view and uri to MtScriptBase and report whether they are enabled.
 */
package com.renvozo.meitupic.community;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.MtScriptBase;

public abstract class MtCommandScript extends MtScriptBase {


    public MtCommandScript(final Activity activity, final CommonWebView view, final Uri uri) {
        super(activity, view, uri);
    }

    /**
     * 接口是否开启
     */
    public abstract boolean isEnabled();

}
