/*
 * Shows the member agreement page in a web view with its cache disabled, choosing the page's
 * language from the app locale. The web view's pause, resume and destroy follow the activity's
 * lifecycle, and the back button finishes the activity.
 */
package com.renvozo.account;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.renvozo.meitupic.framework.web.AbsShareWebViewActivity;
import com.renvozo.meitupic.framework.web.MTCommonWebView;
import com.renvozo.mtxx.config.LocaleHelper;
import com.mt.mtxx.mtxx.R;

import java.util.Locale;

public class ReadVipAgreementActivity extends AbsShareWebViewActivity implements View.OnClickListener {


    private MTCommonWebView agreementWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_app__read_vip_agreement_layout);
        initWebView();
    }

    private void initWebView() {
        TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
        title.setText(R.string.meitu_app__member_agreement);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_toolbar_right_navi).setVisibility(View.GONE);

        agreementWebView = (MTCommonWebView) findViewById(R.id.read_agreement_web_view);
        // The error page is shown on failure, and LOAD_NO_CACHE fetches the page again on every
        // open.
        agreementWebView.setIsNeedShowErrorPage(true);
        agreementWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        Locale locale = LocaleHelper.getLocale();
        String url;
        // Locale.equals needs an exact language and country match: zh_CN picks zh and zh_TW picks
        // tw. Any other locale, including a bare zh, gets en.
        if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
            url = "https://api.example/agreements/app/google.html?lang=zh";
        } else if (Locale.TRADITIONAL_CHINESE.equals(locale)) {
            url = "https://api.example/agreements/app/google.html?lang=tw";
        } else {
            url = "https://api.example/agreements/app/google.html?lang=en";
        }
        agreementWebView.request(url, null, null, null, null);
    }

    @Override
    public boolean isShareEnabled() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (agreementWebView != null) {
            agreementWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (agreementWebView != null) {
            agreementWebView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (agreementWebView != null) {
            // Destroyed before super.onDestroy and set to null, so the pause and resume guards
            // skip it afterwards.
            agreementWebView.destroy();
            agreementWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            finish();
        }
    }
}
