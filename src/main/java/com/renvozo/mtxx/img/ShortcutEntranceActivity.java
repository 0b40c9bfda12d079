/*
 * Pass-through activity for shortcuts. It reads the launch intent's data URI, maps it to one of
 * three feature routes and reports the chosen feature, then opens the main screen and routes to
 * that feature. Missing or unrecognised data does nothing beyond finishing the activity.
 */
package com.renvozo.mtxx.img;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.analytics.EventReporter;
import com.renvozo.meitupic.framework.activity.MTFragmentActivity;
import com.renvozo.meitupic.framework.web.router.WebUrlRouter;
import com.renvozo.mtxx.MainActivity;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

/**
 * 快捷入口
 */
public class ShortcutEntranceActivity extends MTFragmentActivity {

    @Override
    public boolean isTransitActivity() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String entranceUrl = null;

        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String eventValue = uri.toString();
                if (!TextUtils.isEmpty(eventValue)) {
                    // Matching is by substring and in this order, so a URI that contains both the
                    // mosaic and the camera paths goes to mosaic. For example, a URI ending in
                    // meihua/effect reports the effect value and routes to the effect feature.
                    if (eventValue.contains("meihua/mosaic")) {
                        EventReporter.reportEventWithParam(AnalyticsEvents.threeDTouch, "功能", "马赛克");
                        entranceUrl = "meituxiuxiu://meihua/mosaic";
                    } else if (eventValue.contains("meihua/effect")) {
                        EventReporter.reportEventWithParam(AnalyticsEvents.threeDTouch, "功能", "特效");
                        entranceUrl = "meituxiuxiu://meihua/effect";
                    } else if (eventValue.contains("camera")) {
                        EventReporter.reportEventWithParam(AnalyticsEvents.threeDTouch, "功能", "相机");
                        entranceUrl = "meituxiuxiu://camera";
                    }
                }
            }
        }

        // Only a recognised URI reaches this point. MainActivity is started before routing, so the
        // routed screen is launched after it.
        if (!TextUtils.isEmpty(entranceUrl)) {
            //先打开MainActivity
            Intent intentMain = new Intent(this, MainActivity.class);
            startActivity(intentMain);

            //然后路由
            WebUrlRouter.routeUrlDefault(this, entranceUrl);
        }
        // Runs in every case, so this activity never stays open after onCreate.
        finish();
    }
}
