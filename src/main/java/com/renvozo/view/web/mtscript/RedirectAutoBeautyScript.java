/*
 * Jumps from a web page into the auto-beauty module and, depending on the calling activity, closes
 * one activity afterwards.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.util.ui.activity.TypeOpenFragmentActivity;
import com.renvozo.meitupic.community.MtCommandScript;
import com.renvozo.meitupic.filter.ItemPairFilter;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.view.web.utils.WebH5Constants;
import com.renvozo.webview.core.CommonWebView;

public class RedirectAutoBeautyScript extends MtCommandScript {

    public RedirectAutoBeautyScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @ExportedMethod
    public static MtCommandScript getRedirectAutoBeautyScriptInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new RedirectAutoBeautyScript(activity, webView, uri);
    }

    @Override
    public boolean execute() {
        Activity activity = getActivity();
        if (null != activity) {
            // The module is started first. ItemPairFilter is then asked, using the caller's simple
            // class name, whether this entry should also finish the most recent activity.
            WebH5Constants.startAutoBeautyModular(activity);

            if (ItemPairFilter.isUnlisted(activity.getClass().getSimpleName(), "AutoBeauty")) {
                // 关闭最近的一个Activity
                TypeOpenFragmentActivity.finishLastActivity();
            }
        }
        // Returns true even when no activity was available and nothing was started.
        return true;
    }

    @Override
    public boolean isBlocking() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
