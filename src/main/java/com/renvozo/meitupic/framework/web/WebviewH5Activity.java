/*
 * Shows a web page inside WebviewH5Fragment under a top bar configured from Intent extras, such as
 * those set by openPage and LegacyUrlHandler. setupTopMenu decides whether the bar shows, whether
 * the title is fixed, and whether a share button appears. The fragment is then added, or found
 * again after recreation. Back presses, share taps and activity results go to the fragment.
 * Page-loaded and script-title events from the base listener update the title unless a fixed title
 * was given.
 */
package com.renvozo.meitupic.framework.web;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renvozo.framework.R;
import com.renvozo.library.uxkit.widget.LoadingDialog;
import com.renvozo.meitupic.framework.activity.AbsWebviewH5Activity;
import com.tencent.smtt.sdk.WebView;

/**
 * 网页界面：顶栏（返回、标题、分享）加 WebviewH5Fragment。
 * 标题取 tag_key_title_content，没有时取网页标题或网页脚本设置的标题。
 */
public class WebviewH5Activity extends AbsWebviewH5Activity implements View.OnClickListener {

    private WebviewH5Fragment fragment;
    private TextView titleView;
    private boolean fixedTitle;
    private Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_h5);
        setupTopMenu();
        // Add the fragment only on a fresh start; after recreation the fragment manager has
        // restored it, and it is found by tag to avoid a duplicate.
        if (savedInstanceState == null) {
            fragment = new WebviewH5Fragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_frame, fragment, WebviewH5Fragment.TAG);
            transaction.commit();
        } else {
            fragment = (WebviewH5Fragment) getSupportFragmentManager().findFragmentByTag(WebviewH5Fragment.TAG);
        }
    }

    private void setupTopMenu() {
        Intent intent = getIntent();
        View top = findViewById(R.id.rl_webview_top);
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        // The bar shows by default; openPage passes false only for transparent pages.
        if (intent.getBooleanExtra("tag_key_should_show_top_menu", true)) {
            top.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_back).setOnClickListener(this);
            int titleContent = intent.getIntExtra("tag_key_title_content", 0);
            // A string resource id of 0 means no title was given, so the page or script title is
            // used.
            if (titleContent != 0) {
                // Once set, this blocks notifyPageLoaded and notifyUrl from changing the title.
                fixedTitle = true;
                titleView.setText(titleContent);
            }
            View share = findViewById(R.id.btn_toolbar_right_navi);
            if (intent.getBooleanExtra("EXTRA_IS_NEED_SHOW_SHARE_ICON", false)) {
                share.setVisibility(View.VISIBLE);
                share.setOnClickListener(this);
            } else {
                share.setVisibility(View.GONE);
            }
        } else {
            top.setVisibility(View.GONE);
        }
        // Elevation exists from API 21, so older systems keep their shadow.
        if (intent.getBooleanExtra("tag_key_cancel_shadow_for_toolbar", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            top.setElevation(0.0f);
        }
    }

    public Dialog getLoadingDialog() {
        // Created on first request and reused; onDestroy dismisses it if it is showing.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(true);
        }
        return loadingDialog;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.btn_toolbar_right_navi && fragment != null) {
            fragment.sharePageInfo();
        }
    }

    @Override
    public void onBackPressed() {
        // 网页有历史时先后退，没有时关闭界面
        if (fragment == null || !fragment.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 网页脚本以本界面启动的结果转交网页
        if (fragment != null && (requestCode >> 16) == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** 网页加载完：没有指定标题时显示网页标题 */
    @Override
    public void notifyPageLoaded(WebView webView, String url) {
        // A null web view or an empty page title leaves the current text.
        if (!fixedTitle && webView != null && !TextUtils.isEmpty(webView.getTitle())) {
            titleView.setText(webView.getTitle());
        }
    }

    /** 网页脚本设置的标题 */
    @Override
    public void notifyUrl(String title) {
        // The parameter holds a title here, not a URL; null leaves the title, while an empty
        // string clears it.
        if (!fixedTitle && title != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so its window is not leaked.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
