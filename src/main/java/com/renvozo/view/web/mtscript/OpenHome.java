/*
 * Brings the user back to the main screen from a web page, optionally passing a URL for a dialog
 * to be shown there.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.meitupic.community.MtCommandScript;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtxx.MainActivity;
import com.renvozo.webview.core.CommonWebView;

public class OpenHome extends MtCommandScript {

    public OpenHome(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);

    }

    @ExportedMethod
    public static MtCommandScript getOpenHomeInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new OpenHome(activity, webView, uri);
    }

    @Override
    public boolean execute() {
        final Activity docContext = getActivity();
        if (docContext == null) {
            return false;
        }
        Intent intent = new Intent(docContext, MainActivity.class);
        // Together these flags reuse an existing main activity: the activities above it are
        // finished and this intent is delivered to it instead of creating a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // 传递dialog弹窗的url地址
        String url = getParam("url");
        // An empty url adds no extra, so the main screen receives no dialog request.
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("extra_external_push_operate_dialog", url);
        }
        docContext.startActivity(intent);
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
}
