/*
 * Opens the feedback screen from a web page on top of a built-up back stack, choosing the stack by
 * the feedBackType parameter.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.feedback.feedback.FeedbackActivity;
import com.renvozo.meitupic.community.MtCommandScript;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtxx.MainActivity;
import com.renvozo.mtxx.setting.SystemSettingActivity;
import com.renvozo.webview.core.CommonWebView;

public class OpenFeedback extends MtCommandScript {

    public OpenFeedback(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @ExportedMethod
    public static MtCommandScript getOpenFeedbackInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new OpenFeedback(activity, webView, uri);
    }

    @Override
    public boolean execute() {
        final Activity docContext = getActivity();
        if (null != docContext) {
            String feedBackType = getParam("feedBackType");
            if (TextUtils.isEmpty(feedBackType)) {
                // An empty or missing type launches main, settings and feedback together, so
                // pressing back from feedback walks through settings to the main screen.
                docContext.startActivities(new Intent[]{
                        new Intent(docContext, MainActivity.class),
                        new Intent(docContext, SystemSettingActivity.class),
                        new Intent(docContext, FeedbackActivity.class)});
            } else if (feedBackType.equals("1")) {
                // Type 1 skips settings and opens feedback on page 1, directly over the main
                // screen.
                Intent[] intents = new Intent[2];
                intents[0] = new Intent(docContext, MainActivity.class);
                intents[1] = new Intent(docContext, FeedbackActivity.class);
                intents[1].putExtra("CURRENT_PAGE", 1);
                docContext.startActivities(intents);
            }
            // Any other type value launches nothing but still returns true; false is returned only
            // when there is no activity.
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
