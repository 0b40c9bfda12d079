/*
 * Opens the cloud filter screen for the id given by the page and, for some calling activities,
 * closes the most recent activity afterwards.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.util.ui.activity.TypeOpenFragmentActivity;
import com.renvozo.meitupic.bridge.CloudFilterBridge;
import com.renvozo.meitupic.community.MtCommandScript;
import com.renvozo.meitupic.filter.ItemPairFilter;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.webview.core.CommonWebView;

public class RedirectCloudFilterScript extends MtCommandScript {

    public RedirectCloudFilterScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);

    }

    @ExportedMethod
    public static MtCommandScript getRedirectCloudFilterScriptInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new RedirectCloudFilterScript(activity, webView, uri);
    }

    @Override
    public boolean execute() {
        Activity activity = getActivity();
        // The id is read before the activity check and passed on unchanged.
        String id = getParam("id");
        if (null != activity) {
            CloudFilterBridge.startCloudFilter(activity, id);

            // Same check as in the auto-beauty script but keyed on sketchselfie: the caller's
            // simple class name decides whether the most recent activity is finished.
            if (ItemPairFilter.isUnlisted(activity.getClass().getSimpleName(), "sketchselfie")) {
                // 关闭最近的一个Activity
                TypeOpenFragmentActivity.finishLastActivity();
            }
        }
        // Returns true even without an activity.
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
