/*
 * Runs the login prompt for the makeup, magic pen and highlight pen requests. It turns button
 * clicks into account SDK calls and turns account events from the EventBus back into results.
 * onCreate reads the request code and tag from the intent and registers for events. Clicks start
 * login, or record a cancel. Login and registration events go to the subclass through
 * onAccountLoginResult, and loading events show or hide a shared progress dialog. Results leave as
 * TagCodeHolder events that carry the same request code and tag, from either finishWithResult or
 * notifyLoginCancelled, so a requester can match them to its request.
 */
package com.renvozo.meitupic.framework.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.JsonObject;
import com.renvozo.account.TagCodeHolder;
import com.renvozo.analytics.EventReporter;
import com.renvozo.framework.R;
import com.renvozo.library.account.api.AccountApi;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.model.AuthFailedEvent;
import com.renvozo.library.account.model.ErrorInfo;
import com.renvozo.library.account.model.LoginParams;
import com.renvozo.library.account.model.PlatformInfo;
import com.renvozo.library.account.model.ShareParams;
import com.renvozo.library.account.parser.PlatformParser;
import com.renvozo.library.account.util.AccountConfig;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.context.PermissionCompatActivity;
import com.renvozo.library.uxkit.dialog.ProgressDialog;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.libmtsns.framwork.PlatformLoader;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.util.prefs.SharedPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AbsMakeupLoginActivity extends PermissionCompatActivity implements View.OnClickListener {

    /**
     * These are SharedPrefs keys, one cancel counter and one create-state entry per feature.
     * onClick writes the pair that matches requestCode 22, 23 or 24.
     */
    public static String makeupLoginCancelTimes = "makeup_login_cancle_times";
    public static String makeupAppCreateState = "makeup_app_create_state";
    public static String magicPenLoginCancelTimes = "magic_pen_login_cancel_times";
    public static String magicPenAppCreateState = "magic_pen_app_create_state";
    public static String highlightPenLoginCancelTimes = "highlight_pen_login_cancel_times";
    public static String highlightPenAppCreateState = "highlight_pen_app_create_state";

    /**
     * onCreate fills this from the "account_request_code" extra. It stays -1 when the extra is
     * absent, which matches no feature code, so onResume and the cancel counters leave it alone.
     */
    protected int requestCode = -1;
    /**
     * onCreate overwrites this with the "request_tag" extra, which is null if that extra is
     * absent. It is sent back with every TagCodeHolder so the requester can recognise its own
     * result.
     */
    protected String requestTag = "default_tag";

    /**
     * Starts true so the first onResume after onCreate does not cancel. onClick sets it false when
     * a login or logout starts, so the next onResume treats coming back here as a cancel.
     */
    private boolean loginInProgress = true;
    private ActivityHolder loginSession = new ActivityHolder(this);
    private GoogleLoginManager googleLogin = new GoogleLoginManager();
    protected String registerFrom;

    /**
     * showLoading creates this once and reuses it. loginDialog is instead rebuilt on each
     * showCancelableDialog call, on whatever activity is passed in.
     */
    private ProgressDialog progressDialog;
    protected ProgressDialog loginDialog;

    /**
     * Receives the Google sign-in outcome. A token is exchanged with the account SDK as a Google
     * platform login, and that login's result comes back through the EventBus handlers below.
     */
    private GoogleLoginManager.SignInCallback googleLoginCallback = new GoogleLoginManager.SignInCallback() {
        @Override
        public void onLoginSuccess(String idToken) {
            Debug.log("AbsMakeupLoginActivity", "onLoginSuccess  idToken" + idToken);
            AccountApi.LoginToken loginToken = new AccountApi.LoginToken();
            loginToken.setToken(idToken);
            com.renvozo.library.account.api.AccountApi.loginWithPlatform(AbsMakeupLoginActivity.this, loginToken, AccountSdkPlatform.GOOGLE);
        }

        @Override
        public void onLoginFailed() {
            Debug.log("AbsMakeupLoginActivity", "onLoginFailed ");
            ToastUtils.showRes(R.string.login_fail);
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google sign-in results are picked out by GoogleLoginManager's request code; every other
        // result is handed to PlatformLoader.
        if (requestCode == GoogleLoginManager.GOOGLE_SIGN_IN_REQUEST_CODE) {
            googleLogin.handleSignInResult(data, googleLoginCallback);
        } else {
            PlatformLoader.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 已点击登录后回到本页面时，对美妆、魔法笔、高光笔的登录请求按取消处理
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!loginInProgress && isFeatureLoginRequest()) {
            // The cancel is posted before finish, so the requester gets code 7 even though no
            // cancel button was pressed.
            notifyLoginCancelled();
            finish();
        }
    }

    /**
     * 请求码是否为美妆、魔法笔或高光笔的登录请求
     */
    private boolean isFeatureLoginRequest() {
        // Example: requestCode -1 (no extra) gives false, so a request without one of these codes
        // is never auto-cancelled on resume.
        return requestCode == 24
                || requestCode == 22
                || requestCode == 23;
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so the dialog is not left attached to a window that is
        // going away.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        // Pairs with the register call in onCreate. Without it the bus keeps a reference to this
        // finished activity and keeps delivering events to it.
        EventBus.getDefault().unregister(this);
        PlatformLoader.configure(true, true);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies to every exit, including finishWithResult, the cancel paths and the auto-cancel
        // in onResume.
        overridePendingTransition(R.anim.uxkit_anim__fade_in_quick, R.anim.uxkit_anim__fade_out_quick);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_account_makeup_main);
        // Registered before any login can start, so no success, failure or loading event is
        // missed.
        EventBus.getDefault().register(this);
        clearAccountCache();
        Intent intent = getIntent();
        // Stays false when there is no intent, so the fullscreen flag is cleared. With an intent
        // but no "IS_FULL_SCREEN" extra it defaults to true and the window keeps fullscreen.
        boolean isFullScreen = false;
        if (intent != null) {
            requestCode = intent.getIntExtra("account_request_code", -1);
            requestTag = intent.getStringExtra("request_tag");
            isFullScreen = intent.getBooleanExtra("IS_FULL_SCREEN", true);
            intent.getBooleanExtra("NEED_SHOW_SKIP", false);
        }
        if (!isFullScreen) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        View registerSure = findViewById(R.id.invite_sure);
        registerSure.setOnClickListener(this);
        // Binding the listener to the register cancel button
        View registerCancel = findViewById(R.id.tv_cancle);
        registerCancel.setOnClickListener(this);

        View loginBtn = findViewById(R.id.login_tv);
        loginBtn.setOnClickListener(this);
        View llDialogLayout = findViewById(R.id.ll_dialog);
        llDialogLayout.setOnClickListener(this);

        // Called last, so subclasses find the listeners above already bound and requestCode
        // already read.
        onViewsInitialized();
    }

    /**
     * Overridable hook that runs on each onCreate. The default clears AccountHelper's cache, the
     * same step that cancelling the dialog from showCancelableDialog takes.
     */
    protected void clearAccountCache() {
        AccountHelper.clearCache();
    }

    @Override
    public boolean isFeatureEnabled() {
        return true;
    }

    @Override
    public void onClick(View view) {

        // ClickThrottle drops taps that come too soon after the previous one, so a double tap
        // cannot start two logins or count two cancels.
        if (ClickThrottle.isRepeatedClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.invite_sure || id == R.id.login_tv) {
            loginInProgress = false;
            // A debug account config opens the code-based login entry instead of the normal login
            // page.
            if (AccountConfig.isDebugEnabled()) {
                com.renvozo.library.account.api.AccountApi.startLoginWithCode(this, "");
            } else {
                AccountApi.startLogin(this);
            }
        } else if (id == R.id.invite_cancel) {
            loginInProgress = false;
            AccountApi.logout(this);
        } else if (id == R.id.tv_cancle) {
            // Example: requestCode 22 with a stored count of 2 writes 3 to the makeup counter and
            // -1 to its create state. The skip is reported with the category that AccountHelper
            // derives from the code.
            EventReporter.reportEventWithParam(AnalyticsEvents.ACCOUNT_SKIP, "分类", AccountHelper.getRequestCategory(requestCode));
            if (requestCode == 22) {
                int count = SharedPrefs.getInt(this, makeupLoginCancelTimes);
                SharedPrefs.putInt(this, makeupLoginCancelTimes, ++count);
                SharedPrefs.putInt(this, makeupAppCreateState, -1);
            } else if (requestCode == 23) {
                int count = SharedPrefs.getInt(this, magicPenLoginCancelTimes);
                SharedPrefs.putInt(this, magicPenLoginCancelTimes, ++count);
                SharedPrefs.putInt(this, magicPenAppCreateState, -1);
            } else if (requestCode == 24) {
                int count = SharedPrefs.getInt(this, highlightPenLoginCancelTimes);
                SharedPrefs.putInt(this, highlightPenLoginCancelTimes, ++count);
                SharedPrefs.putInt(this, highlightPenAppCreateState, -1);
            }
            // Listeners receive code 7 with the original request code and tag before the activity
            // closes.
            notifyLoginCancelled();
            finish();
        } else if (id == R.id.tv_login_skip) {
            notifyLoginCancelled();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginParams loginParams) {
        Debug.log("AbsMakeupLoginActivity", "account login success");
        if (loginParams != null) {
            Activity activity = loginParams.activity;
            Debug.log("AbsMakeupLoginActivity", loginParams.title + "   platform");
            recordRegisterSource(loginParams.title, false);
            onAccountLoginResult(activity, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShareParams shareParams) {
        Debug.log("AbsMakeupLoginActivity", "account register success");
        if (shareParams != null) {
            Activity activity = shareParams.activity;
            recordRegisterSource(shareParams.appId, true);
            dismissLoading();
            onAccountLoginResult(activity, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ErrorInfo errorInfo) {
        Debug.log("AbsMakeupLoginActivity", "account webView start success");
        if (errorInfo != null) {
            showDefaultLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlatformInfo platformInfo) {
        Debug.log("AbsMakeupLoginActivity", "account webView show success");
        if (platformInfo != null) {
            dismissLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AuthFailedEvent authFailedEvent) {
        Debug.log("AbsMakeupLoginActivity", "account third auth failed");
        // Finishes the activity carried in the event, which may not be this one, after hiding
        // loading and showing the failure toast.
        if (authFailedEvent != null && authFailedEvent.activity != null) {
            dismissLoading();
            ToastUtils.showRes(R.string.login_fail);
            authFailedEvent.activity.finish();
        }
    }

    /**
     * Called at the end of onCreate, after the shared buttons are wired.
     */
    protected abstract void onViewsInitialized();

    public void dismissLoading() {
        // Posted to the UI thread so callers on other threads can use it. The null and isShowing
        // checks make repeated calls harmless.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void showDefaultLoading() {
        showLoading(null);
    }

    public void showLoading(final String msg) {
        try {
            // isDestroyed exists only from API 17, so older devices check isFinishing alone. Any
            // exception while building or showing the dialog is printed and ignored.
            if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
                if (null == progressDialog) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                // A dialog that is already visible keeps its message; a second call does not
                // update it.
                if (null != progressDialog && !progressDialog.isShowing()) {
                    progressDialog.setMessage(msg);
                    progressDialog.setProgressStyle(0);
                    progressDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showCancelableDialog(Activity activity) {
        try {
            if (null != activity && !activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
                // The dialog is built on the activity passed in, which can differ from this one.
                loginDialog = new ProgressDialog(activity);
                loginDialog.setCancelable(true);
                loginDialog.setCanceledOnTouchOutside(false);
                loginDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling is only possible by back press, since outside touches
                                // are disabled. It clears AccountHelper's cache, the same step
                                // onCreate runs.
                                AccountHelper.clearCache();
                            }
                        }
                );

                if (null != loginDialog && !loginDialog.isShowing()) {
                    loginDialog.setProgressStyle(0);
                    loginDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissCancelableDialog(Activity activity) {
        try {
            // Dismisses only the most recent dialog from showCancelableDialog. It does nothing if
            // none was shown or if the given activity is finishing.
            if (null != activity && !activity.isFinishing() && null != loginDialog && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
                loginDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * registerSuccess is true only from the ShareParams handler and false from the LoginParams
     * handler.
     */
    protected abstract void onAccountLoginResult(Activity activity, boolean registerSuccess);


    private void recordRegisterSource(String appId, boolean isFirstLogin) {
        // "1" stays when appId is empty or parses to a platform not listed below. For example, an
        // appId that PlatformParser maps to QQ gives "4".
        String source = "1";
        if (!TextUtils.isEmpty(appId)) {
            AccountSdkPlatform platform = PlatformParser.parse(appId);
            if (platform == AccountSdkPlatform.FACEBOOK) {
                source = "5";
            } else if (platform == AccountSdkPlatform.QQ) {
                source = "4";
            } else if (platform == AccountSdkPlatform.SINA) {
                source = "3";
            } else if (platform == AccountSdkPlatform.WECHAT) {
                source = "2";
            } else if (platform == AccountSdkPlatform.GOOGLE) {
                source = "6";
            }
        }
        registerFrom = source;

        // Saved under "KEY_RESISTER_FROM" in the application's prefs on every login or
        // registration, overwriting the previous source.
        SharedPrefs.putString(BaseApplication.getApplication(), "KEY_RESISTER_FROM", registerFrom);

        // Only registrations report, through the subclass's reportEvent, with a body such as
        // {"from":"4"}.
        if (isFirstLogin) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("from", source);
            reportEvent("register", jsonObject);
        }
    }

    /**
     * 提示结果，通过EventBus发送带请求码和标签的结果事件，然后关闭页面
     */
    protected void finishWithResult(int resultCode) {
        // Codes 0 and 4 toast success and code 1 toasts failure. Any other code finishes silently
        // but is still posted.
        switch (resultCode) {
            case 0:
                ToastUtils.show(getString(R.string.login_success));
                break;
            case 1:
                ToastUtils.show(getString(R.string.login_fail));
                break;
            case 4:
                ToastUtils.show(getString(R.string.login_success));
                break;
            default:
                break;
        }
        TagCodeHolder tagCodeHolder = new TagCodeHolder(resultCode);
        tagCodeHolder.setCodeAndTag(requestCode, requestTag);
        EventBus.getDefault().post(tagCodeHolder);
        finish();
    }

    private void notifyLoginCancelled() {
        // Unlike finishWithResult, this does not finish the activity; each caller calls finish
        // right after.
        AccountHelper.recordLoginSkip();
        TagCodeHolder tagCodeHolder = new TagCodeHolder(7);
        tagCodeHolder.setCodeAndTag(requestCode, requestTag);
        EventBus.getDefault().post(tagCodeHolder);
    }

    /**
     * Receives the "register" event built in recordRegisterSource.
     */
    protected abstract void reportEvent(String event, JsonObject jsonObject);


}
