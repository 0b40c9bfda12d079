/*
 * Hosts a material center web page in one MaterialCenterWebFragment and sets up its toolbar from
 * intent extras. onCreate adds the fragment under its tag on a first start and looks it up again
 * after recreation, then configures the title, share button and shadow. Back presses and activity
 * results go to the fragment first. openPage launches a new instance of this activity for a
 * requested page, passing either an offline module and relative index path or an online URL.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.framework.activity.AbsWebviewH5Activity;
import com.renvozo.webview.mtscript.ScriptParams;

/** 
 * 封装一个可以加载网页的Activity,并支持相关功能
 */
public class ActivityIntroMaterialCenter extends AbsWebviewH5Activity implements View.OnClickListener {

    /**
     * Request code for pages started by openPage; their results come back through onActivityResult
     * and are passed to the fragment.
     */
    private static final int MAIN_REQUEST_CODE = 237;

    private MaterialCenterWebFragment fragment;

    /**
     * 设置顶部的栏
     */
    private void setupTopMenu() {
        Intent intent = getIntent();
		// The bar is shown unless the extra says otherwise; openPage sets the extra to false for
		// pages with a transparent background.
		boolean shouldShowTopMenu = intent.getBooleanExtra("tag_key_should_show_top_menu", true);
        if ( shouldShowTopMenu ) {
            findViewById(R.id.rl_webview_top).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_back).setOnClickListener(this);
            // A string resource id; the default, 0, leaves the title view untouched.
            int titleContent = intent.getIntExtra("tag_key_title_content", 0);
            if ( titleContent != 0 ) {
                TextView tv_toolbar_title = (TextView) findViewById(R.id.tv_toolbar_title);
                tv_toolbar_title.setText(titleContent);
                tv_toolbar_title.setVisibility(View.VISIBLE);
            }
            ImageView imgToolbarShare = (ImageView) findViewById(R.id.btn_toolbar_right_navi);
            // The share button appears only when requested, with this activity as its click
            // listener.
            boolean showShareIcon = getIntent().getBooleanExtra("EXTRA_IS_NEED_SHOW_SHARE_ICON", false);
            if ( showShareIcon == true ) {
                imgToolbarShare.setImageResource(R.drawable.uxkit_widget_toolbar_btn_share_dark_selector);
                imgToolbarShare.setVisibility(View.VISIBLE);
                imgToolbarShare.setOnClickListener(this);
            } else {
                imgToolbarShare.setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.rl_webview_top).setVisibility(View.GONE);
        }

		boolean needCancelShadowForToolbar = intent.getBooleanExtra("tag_key_cancel_shadow_for_toolbar", false);
		// Removes the bar's shadow on API 21 and later, where setElevation exists; this extra is
		// read even when the bar is hidden.
		if ( needCancelShadowForToolbar == true && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
			findViewById(R.id.rl_webview_top).setElevation(0.0f);
		}
    }

    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.btn_back ) {
            onBackPressed();
        }
    }

    @Override
    public boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_h5);
        // On a fresh start the fragment is added; after recreation the fragment manager has
        // already restored it, so it is found by tag instead of being added twice.
        if ( savedInstanceState == null ) {
            fragment = MaterialCenterWebFragment.newInstance(true);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_frame, fragment, MaterialCenterWebFragment.TAG);
            transaction.commit();
        } else {
            fragment = (MaterialCenterWebFragment) getSupportFragmentManager().findFragmentByTag(MaterialCenterWebFragment.TAG);
        }
        // Runs after setContentView because it looks up views in that layout.
        setupTopMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ( fragment != null ) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to handle back; the activity closes only when the
        // fragment declines.
        if ( fragment.handleBack() == false ) {
            super.onBackPressed();
        }
    }

    @Override
    public void openPage(Context context, boolean isOffline, String url, String params, ScriptParams jscript_params) {
        // An empty or null URL opens nothing.
        if ( TextUtils.isEmpty(url) == false ) {
            Intent intent = new Intent(BaseApplication.getApplication(), ActivityIntroMaterialCenter.class);
            if ( isOffline == true ) {
                // Offline URLs are read as module/path?query, with an optional leading slash.
                // Example: /filter/index.html?x=1 becomes filter/index.html?x=1; the slash at
                // index 6 gives the module filter and the question mark at 17 gives the path
                // index.html, and the query is dropped.
                if ( url.startsWith("/") == true ) {
                    url = url.substring(1);
                }
                int indexToSearch = url.indexOf("/");
                // Without a slash there is no module and path, so no page opens.
                if ( indexToSearch < 0 ) {
                    return;
                }
                String localModular = url.substring(0, indexToSearch);
                int questionMarkIndex = url.indexOf("?");
                String indexPath = null;
                if ( indexToSearch < url.length() ) {
                    // A question mark that comes before the slash is ignored, and the path then
                    // runs to the end.
                    if ( questionMarkIndex >= 0 && indexToSearch + 1 <= questionMarkIndex ) {
                        indexPath = url.substring(indexToSearch + 1, questionMarkIndex);
                    } else {
                        indexPath = url.substring(indexToSearch + 1);
                    }
                }
                // An empty module or path, as in filter/, also stops without opening a page.
                if ( TextUtils.isEmpty(localModular) == false && TextUtils.isEmpty(indexPath) == false ) {
                    intent.putExtra("EXTRA_LOCAL_MODULAR", localModular);
                    intent.putExtra("EXTRA_LOCAL_INDEX_RELATIVE_PATH", indexPath);
                } else {
                    return;
                }
            } else {
                // Online pages pass the full URL, query included.
                intent.putExtra("EXTRA_ONLINE_HTML_FILE", url);
            }
            // A transparent page background hides the toolbar of the new page.
            intent.putExtra("tag_key_should_show_top_menu", !jscript_params.m_is_bg_color_transparent);
            intent.putExtra("EXTRA_DATA", params);
            startActivityForResult(intent, MAIN_REQUEST_CODE);
        }
    }

}
