/*
 * Base login screen. It reads request options from the launching intent, inflates one of several
 * login layouts depending on account config and app language, and routes taps to an
 * AccountsLoginHelper, the platform share helper, or Google sign-in. Results come back two ways:
 * onActivityResult hands them to the Google sign-in manager or to PlatformLoader, and EventBus
 * events drive the loading indicator and auth failures. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy. Subclasses finish setup in onViewsInitialized, which runs
 * after the click listeners are attached.
 */
package com.renvozo.meitupic.framework.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvozo.framework.R;
import com.renvozo.library.account.api.AccountApi;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.model.AuthFailedInfo;
import com.renvozo.library.account.model.ErrorInfo;
import com.renvozo.library.account.model.PlatformInfo;
import com.renvozo.library.account.util.AccountConfig;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.context.PermissionCompatActivity;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.libmtsns.framwork.PlatformLoader;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.util.location.CountryCodeUtil;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录视图<br/>
 * 提取内部处理逻辑，封装成一个presenter。
 * 提供公共回调接口给外部
 *
 */
public abstract class AbsLoginActivity extends PermissionCompatActivity implements View.OnClickListener {
    private static final String logTag = AbsLoginActivity.class.getSimpleName();
    /**
     * This listener is passed, together with this activity, to AccountHelper.shareToPlatform for
     * the WeChat, QQ, Sina and Facebook buttons.
     */
    private ActivityHolder platformListener = new ActivityHolder(this);
    private GoogleLoginManager loginManager = new GoogleLoginManager();
    /**
     * Handles the Google sign-in outcome. On success the id token is wrapped in a LoginToken and
     * sent to the account API as a Google platform login. On failure only a toast is shown, and
     * the screen stays open.
     */
    private GoogleLoginManager.SignInCallback loginCallback = new GoogleLoginManager.SignInCallback() {
        @Override
        public void onLoginSuccess(String idToken) {
            Debug.log(logTag, "onLoginSuccess");
            AccountApi.LoginToken token = new AccountApi.LoginToken();
            token.setToken(idToken);
            AccountApi.loginWithPlatform(AbsLoginActivity.this, token, AccountSdkPlatform.GOOGLE);
        }

        @Override
        public void onLoginFailed() {
            Debug.log(logTag, "onLoginFailed ");
            ToastUtils.show(R.string.login_fail);
        }

    };
    private AccountsLoginHelper presenter;
    /**
     * Read from the launching intent in onCreate and passed to the helper with each start,
     * login-event and logout-event call. requestCode is -1 when the extra is absent.
     */
    private int requestCode;
    private String requestTag;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google sign-in results go to the Google sign-in manager. Every other code goes to
        // PlatformLoader.
        if (requestCode == GoogleLoginManager.GOOGLE_SIGN_IN_REQUEST_CODE) {
            loginManager.handleSignInResult(data, loginCallback);
        } else {
            PlatformLoader.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        presenter.release();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        PlatformLoader.configure(true, true);
    }

    /**
     * finish的时候统一使用渐入渐现的动画
     */
    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() so the quick fade animations replace the default exit
        // transition.
        overridePendingTransition(R.anim.uxkit_anim__fade_in_quick, R.anim.uxkit_anim__fade_out_quick);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_accounts_main);
        // 注册 EventBus
        EventBus.getDefault().register(this);
        // 获取传参数据
        Intent intent = getIntent();
        boolean isFullScreen = false;
        boolean isShowSkip = false;
        // The helper and request fields are set only when an intent is present. With no intent,
        // both flags stay false, so the full-screen flag is cleared and skip stays hidden.
        if (intent != null) {
            requestCode = intent.getIntExtra("account_request_code", -1);
            requestTag = intent.getStringExtra("request_tag");
            presenter = new AccountsLoginHelper(this);
            presenter.setRequestCode(requestCode);
            presenter.setRequestTag(requestTag);
            // IS_FULL_SCREEN defaults to true, so the window stays full screen unless the caller
            // passes false.
            isFullScreen = intent.getBooleanExtra("IS_FULL_SCREEN", true);
            isShowSkip = intent.getBooleanExtra("NEED_SHOW_SKIP", false);
        }
        if (!isFullScreen) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (isShowSkip) {
            TextView skip = (TextView) findViewById(R.id.tv_login_skip);
            skip.setVisibility(View.VISIBLE);
            skip.setOnClickListener(this);
        }
        findViewById(R.id.invite_sure).setOnClickListener(this);
        findViewById(R.id.invite_cancel).setOnClickListener(this);
        findViewById(R.id.invite_close).setOnClickListener(this);
        findViewById(R.id.ll_dialog).setOnClickListener(this);
        // 初始化ui
        String currentCountryCode = CountryCodeUtil.getCountryCode();
        if (!TextUtils.isEmpty(currentCountryCode)) {
            // Only a non-empty country code changes the API debug flag. Any code other than
            // China's sets it, so "US" gives true and "CN" gives false; an empty code leaves the
            // flag unchanged.
            AccountApi.setDebug(!Locale.CHINA.getCountry().equals(currentCountryCode));
        }
        // 国际化的界面
        if (AccountConfig.isDebugEnabled()) {
            ViewStub vsAbroad = (ViewStub) findViewById(R.id.vs_abroad);
            vsAbroad.inflate();
        } else {
            // 分内外界面
            ViewStub vsLogin;
            if (isSimplifiedChineseMode()) {
                vsLogin = (ViewStub) findViewById(R.id.vs_simplified_chinese);
            } else {
                vsLogin = (ViewStub) findViewById(R.id.vs_un_simplified_chinese);
            }
            vsLogin.inflate();
            // These ids are looked up only after the stub is inflated, because the platform
            // buttons live inside the inflated layout. Both simplified and non-simplified layouts
            // must contain all three ids, or findViewById returns null.
            findViewById(R.id.iv_platform_wechat).setOnClickListener(this);
            findViewById(R.id.iv_platform_qq).setOnClickListener(this);
            findViewById(R.id.iv_platform_sina).setOnClickListener(this);

        }
        // Facebook and Google buttons are wired after either branch, so every layout variant,
        // abroad included, must contain these two ids.
        findViewById(R.id.iv_platform_facebook).setOnClickListener(this);
        findViewById(R.id.iv_platform_google).setOnClickListener(this);
        // Called last so subclasses see every view inflated and every listener attached.
        onViewsInitialized();
    }

    protected abstract void onViewsInitialized();

    private boolean isSimplifiedChineseMode() {
        final int simplifiedChinese = 1;
        // Language code 1 counts as simplified Chinese; any other value picks the non-simplified
        // layout.
        return AppConfig.getInstance().getAppLanguage(BaseApplication.getApplication(), true) == simplifiedChinese;
    }

    @Override
    public boolean isFullScreenEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Repeated taps inside the throttle window are dropped before any branch runs, so a double
        // tap cannot start two logins or finish twice.
        if (ClickThrottle.isRepeatedClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.invite_sure) {
            presenter.startLogin(requestCode, requestTag);
        } else if (id == R.id.invite_cancel) {
            // Cancel logs out through the account API and leaves the screen open.
            AccountApi.logout(this);
        } else if (id == R.id.invite_close) {
            // Close posts the login event before finishing. Skip, below, posts the logout event
            // instead.
            presenter.postLoginEvent(requestCode, requestTag);
            finish();
        } else if (id == R.id.tv_login_skip) {
            presenter.postLogoutEvent(requestCode, requestTag);
            finish();
        } else if (id == R.id.iv_platform_wechat) {
            AccountHelper.shareToPlatform(this, AccountSdkPlatform.WECHAT, platformListener);
        } else if (id == R.id.iv_platform_qq) {
            AccountHelper.shareToPlatform(this, AccountSdkPlatform.QQ, platformListener);
        } else if (id == R.id.iv_platform_sina) {
            AccountHelper.shareToPlatform(this, AccountSdkPlatform.SINA, platformListener);
        } else if (id == R.id.iv_platform_facebook) {
            AccountHelper.shareToPlatform(this, AccountSdkPlatform.FACEBOOK, platformListener);
        } else if (id == R.id.iv_platform_google) {
            loginManager.signIn(this, loginCallback);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button: the login event is posted, then default handling
        // finishes the screen.
        presenter.postLoginEvent(requestCode,requestTag);
        super.onBackPressed();
    }

    /**
     * 登录过程 EventBus 事件接收
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ErrorInfo errorInfo) {
        // Delivered on the main thread. A non-null ErrorInfo shows the helper's loading indicator,
        // and the PlatformInfo handler below hides it.
        Debug.log(logTag, "account webView start success");
        if (errorInfo != null) {
            presenter.showLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlatformInfo platformInfo) {
        Debug.log(logTag, "account webView show success");
        if (platformInfo != null) {
            presenter.dismissLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AuthFailedInfo authFailedInfo) {
        Debug.log(logTag, "account third auth failed");
        // Requires both the event and its activity. The handler hides loading, shows a failure
        // toast, and finishes the activity carried by the event, which need not be this one.
        if (authFailedInfo != null && authFailedInfo.activity != null) {
            presenter.dismissLoading();
            ToastUtils.show(R.string.login_fail);
            authFailedInfo.activity.finish();
        }
    }
}
