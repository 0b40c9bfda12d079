/*
 * Handles an incoming intent by sending its data URI to analytics, reporting a push-notification
 * click when the intent is flagged as one, and then passing the URI on in one of two ways. If the
 * intent's extras contain a "source" key, the URI goes to WebUrlRouter. Otherwise it is handed to
 * TopViewActivity. The activity finishes itself on both paths, so it never stays on the back
 * stack.
 */
package com.renvozo.view.web.redirect;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.library.analytics.AnalyticsFacade;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.activity.BaseFragmentActivity;
import com.renvozo.meitupic.bridge.CommunityBridge;
import com.renvozo.meitupic.bridge.ExternalPushBridge;
import com.renvozo.meitupic.framework.web.router.WebUrlRouter;
import com.renvozo.pushagent.getui.mtxx.ExternalPushHelper;
import com.mt.mtxx.mtxx.TopViewActivity;

public class ExternalRedirectActivity extends BaseFragmentActivity{
    public static final String TAG = ExternalRedirectActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.log(TAG, "onCreate");
        if(getIntent() != null) {
            AnalyticsFacade.handleUri(getIntent().getData());
        }
        // With no data URI, a bare scheme URI is used instead, so every later toString() call has
        // a non-null value to work on.
        Uri extraUri = getIntent().getData();
        if(extraUri == null) {
            extraUri = Uri.parse("meituxiuxiu://");
        }

        final Intent pushIntent = getIntent();
        // The push extras are read only when the IS_NOTIFIER boolean is true. Its default is
        // false, so ordinary deep links skip both push reports.
        if(pushIntent != null && pushIntent.getBooleanExtra("IS_NOTIFIER", false)) {
            ExternalPushBridge.requestMsgClick(
                    pushIntent.getSerializableExtra("TASK_PUSH_INFO"),
                    pushIntent.getSerializableExtra("TASK_CHANNEL_INFO"));
            ExternalPushHelper.reportPushClick(pushIntent.getStringExtra("TASK_PUSH_ID"),
                    pushIntent.getStringExtra("TASK_PUSH_TASK_TYPE"));
        }

        String extraUrl = extraUri.toString();
        // This runs for every URL, including the fallback scheme.
        CommunityBridge.visitCommunityOnPush(extraUrl);
        // Only the presence of the "source" key matters; its value is never read. The fallback URI
        // keeps the URL non-empty, so in practice the branch turns on the extras.
        if(!TextUtils.isEmpty(extraUrl) && getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("source")){
            WebUrlRouter.routeUrlDefault(this,extraUri.toString());
            finish();
        }else{
            // The URI string travels as an extra. With CLEAR_TOP plus SINGLE_TOP, an existing
            // TopViewActivity instance is reused and the activities above it are cleared, instead
            // of a new instance being stacked.
            Intent topAgainIntent = new Intent(this, TopViewActivity.class);
            topAgainIntent.putExtra("extra_key_external_redirect_scheme", extraUri.toString());
            topAgainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            topAgainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(topAgainIntent);
            finish();
        }
    }
}
