/*
 * Opens the member center screen when a web page asks for it, but only in the Google channel and
 * only while the script still has an activity. execute returns true when it launched the screen
 * and false otherwise, which includes every other channel.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.account.MemberCenterActivity;
import com.renvozo.meitupic.community.MtCommandScript;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.webview.core.CommonWebView;

public class MemberCenterScript extends MtCommandScript {

    public MemberCenterScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @ExportedMethod
    public static MtCommandScript getMemberCenterScriptInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new MemberCenterScript(activity, webView, uri);
    }

    @Override
    public boolean execute() {
        final Activity docContext = getActivity();
        // 仅在google渠道显示会员中心
        if (null != docContext && AppConfig.isGoogleChannel()) {
            // 启动会员中心Activity
            MemberCenterActivity.startMemberCenterActivity(docContext);
            return true;
        }
        return false;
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
