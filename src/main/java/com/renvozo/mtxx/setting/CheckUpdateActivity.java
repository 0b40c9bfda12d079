/*
 * Settings screen that shows the version label, opens web pages for the user agreement and
 * open-source licenses, and runs a manual update check. A check starts from the update button or,
 * when launched with the doCheck extra true, from onCreate. startCheckUpdate refuses when offline
 * or when a check is running; otherwise it sets checkingUpdate, shows a progress dialog and asks
 * PushUpdateManager for data asynchronously. Results come back through the callback registered in
 * onCreate and onResume and cleared in onPause. onError shows a toast, onUpdateData shows the
 * update dialog, and both hide the progress and reset the flag.
 */
package com.renvozo.mtxx.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.library.uxkit.dialog.ProgressDialog;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meitupic.framework.popicon.PushUpdateManager;
import com.renvozo.meitupic.framework.web.AbsOperateWebviewActivity;
import com.renvozo.meitupic.framework.web.WebviewH5Activity;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.pushagent.bean.UpdateData;
import com.renvozo.view.web.utils.WebH5Constants;
import com.mt.mtxx.mtxx.R;

public class CheckUpdateActivity extends AbsOperateWebviewActivity implements
        View.OnClickListener, PushUpdateManager.UpdateCallback {

    /**
     * True from the start of a request until onError, onUpdateData or onPause. Writes happen under this
     * activity's lock, matching the synchronized startCheckUpdate and onPause.
     */
    private volatile boolean checkingUpdate = false;
    private ProgressDialog updateDialog;
    /**
     * Requests go through this per-activity instance, while the callback is registered through a
     * static method rather than on this instance.
     */
    private final PushUpdateManager updateChecker = new PushUpdateManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_app__setting_update);
        TextView titleTextView = (TextView) findViewById(R.id.tv_toolbar_title);
        titleTextView.setText(R.string.meitu_app__st_checkupdate);
        View view = findViewById(R.id.updateBtn);
        // When config turns update checks off, the button and its divider are hidden with no
        // listener; the doCheck extra below can still start a check.
        if (!AppConfig.isNeedCheckUpdate()) {
            // 不校验更新
            view.setVisibility(View.GONE);
            findViewById(R.id.line_2).setVisibility(View.GONE);
        } else {
            view.setOnClickListener(this);
        }

        findViewById(R.id.tips).setVisibility(View.GONE);
        findViewById(R.id.line_tips).setVisibility(View.GONE);
        findViewById(R.id.user_permission).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_setting_copyright).setOnClickListener(this);

        TextView versionId = (TextView) findViewById(R.id.versionId);
        // Registered before the doCheck test so that a result for a check started here has a
        // callback to reach.
        PushUpdateManager.setCallback(this);

        Intent intent = getIntent();
        boolean doCheck = intent.getBooleanExtra("doCheck", false);
        if (doCheck) {
            startCheckUpdate();
        }
        // Only builds that are neither beta nor in API test mode get the release label. Example:
        // beta false with test mode true gives the test label.
        String versionName = !AppConfig.isBeta() && !AppConfig.isApiTestMode()
                ? getResources().getString(R.string.meitu_app__zhengshiban)
                : getResources().getString(R.string.meitu_app__ceshiban);
        versionId.setText(AppConfig.getInstance().getVersionName() + " " + versionName);
    }

    @Override
    public boolean isDefaultBehaviorEnabled() {
        return false;
    }

    @Override
    protected synchronized void onPause() {
        super.onPause();
        // The dialog is closed and checkingUpdate is reset here. With the callback
        // cleared, results arriving while paused do not reach this activity.
        if (checkingUpdate && updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        // Because the flag is cleared, the user can start a new check after returning even if the
        // earlier request is still in flight.
        checkingUpdate = false;
        PushUpdateManager.setCallback(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the callback cleared in onPause; onCreate has already set it, so the first
        // resume simply sets it again.
        PushUpdateManager.setCallback(this);
    }

    /**
     * The network test comes first, so an offline tap shows only the network toast. A tap during a
     * running check shows the checking toast and sends no new request. Being synchronized, two
     * quick calls cannot both see false and start two requests.
     */
    private synchronized void startCheckUpdate() {
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.show(R.string.feedback_error_network);
            return;
        }
        if (checkingUpdate) {
            ToastUtils.show(R.string.meitu_app__checking_update);
            return;
        }
        checkingUpdate = true;
        String message = getResources().getString(R.string.meitu_app__checking_update);
        showProgress(message);
        updateChecker.requestUpdateDataAsync();
    }

    /**
     * Builds the dialog once and reuses it; while it is showing, the message is left as it is. The
     * back key can cancel it, but a touch outside cannot.
     */
    private void showProgress(String msg) {
        if (updateDialog == null) {
            updateDialog = new ProgressDialog(this);
            updateDialog.setCancelable(true);
            updateDialog.setCanceledOnTouchOutside(false);
        }
        if (updateDialog != null && !updateDialog.isShowing()) {
            updateDialog.setMessage(msg);
            updateDialog.setProgressStyle(0);
            updateDialog.show();
        }
    }

    /**
     * runOnUiThread runs at once on the UI thread and otherwise posts, so either way this dismiss
     * runs after the toast or update dialog the caller queued just before it.
     */
    private void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (updateDialog != null) {
                    updateDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onError(final int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (code == 105) { //105表示没有更新
                    ToastUtils.show(R.string.meitu_app__no_update);
                } else {
                    ToastUtils.show(R.string.meitu_app__bad_net_checkupdate_later);
                }
            }
        });
        hideProgress();
        // Cleared on the calling thread right after the UI work is queued, so it can happen before
        // the queued runnables run.
        synchronized (CheckUpdateActivity.this) {
            checkingUpdate = false;
        }
    }

    @Override
    public void onUpdateData(final UpdateData data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PushUpdateManager.showUpdateDialog(CheckUpdateActivity.this, data, null, false);
            }
        });
        hideProgress();
        synchronized (CheckUpdateActivity.this) {
            checkingUpdate = false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tips:
                EventReporter.reportEventWithParam(AnalyticsEvents.SETTING_ABOUT_MTXX, "点击项目", "美化图片小技巧");
                WebH5Constants.startStrategyH5(this, true);
                break;
            case R.id.updateBtn:
                EventReporter.reportEventWithParam(AnalyticsEvents.SETTING_ABOUT_MTXX, "点击项目", "检查更新");
                startCheckUpdate();
                break;
            case R.id.user_permission:
                EventReporter.reportEventWithParam(AnalyticsEvents.SETTING_ABOUT_MTXX, "点击项目", "用户协议");
                Intent intent = new Intent(this, WebviewH5Activity.class);
                // Google-channel builds get a different agreement URL resource; the title goes in
                // as a resource id, not as text.
                intent.putExtra("EXTRA_ONLINE_HTML_FILE", AppConfig.isGoogleChannel() ?
                        getString(R.string.meitu_app__url_user_permission_google_lite) :
                        getString(R.string.meitu_app__url_user_permission));
                intent.putExtra("tag_key_title_content", R.string.meitu_app__user_permission);
                this.startActivity(intent);
                break;
            case R.id.tv_setting_copyright:
                EventReporter.reportEventWithParam(AnalyticsEvents.SETTING_ABOUT_MTXX, "点击项目", "开源组件许可");
                Intent copyRightIntent = new Intent(this, WebviewH5Activity.class);
                // A fixed address rather than a string resource, so every channel gets the same
                // page.
                copyRightIntent.putExtra("EXTRA_ONLINE_HTML_FILE", "https://api.photo-app.example/public/libraries_we_use.html");
                copyRightIntent.putExtra("tag_key_title_content", R.string.meitu_app__open_source_component_licensing);
                startActivity(copyRightIntent);
                break;
            default:
                break;
        }
    }
}
