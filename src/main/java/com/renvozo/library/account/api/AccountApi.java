/*
 * Static entry points that apps call for account actions. Login requests open
 * AccountSdkLoginActivity. Platform logins write the session straight into SessionCache and
 * announce it with a LoginParams event on EventBus. Login state, uid and token are read back from
 * SessionCache, and the debug switch is kept by AccountConfig.
 */
package com.renvozo.library.account.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountSdkLoginDataBean;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.login.AccountSdkLoginActivity;
import com.renvozo.library.account.model.LoginParams;
import com.renvozo.library.account.session.SessionCache;
import com.renvozo.library.account.util.AccountConfig;
import com.renvozo.library.account.util.RequestOptions;

import org.greenrobot.eventbus.EventBus;

/**
 * Account SDK entry point: logins go through the SDK's login page (AccountSdkLoginActivity) and
 * the session kept by SessionCache.
 */
public class AccountApi {

    public static void startLogin(Activity activity) {
        AccountSdkLoginActivity.start(activity, null);
    }

    public static void startLoginWithCode(Activity activity, String code) {
        AccountSdkLoginActivity.start(activity, null);
    }

    public static void loginWithData(Activity activity, AccountSdkLoginDataBean data) {
        // Only the bean's title reaches the login page, and a null bean opens the page with a null
        // title, as startLogin does.
        AccountSdkLoginActivity.start(activity, data == null ? null : data.getTitle());
    }

    public static void setLoginInfo(UserProfile account) {
    }

    public static void dismissLoginDialog(Activity activity) {

    }

    public static void logout(Activity activity) {
        // Clears every stored session value, so the uid then reads as empty and isLoggedIn returns
        // false.
        SessionCache.clear(activity);
    }

    public static void closeLoginPage(Activity activity) {
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(SessionCache.getUid());
    }

    public static String getUserId() {
        // Returns an empty string, not null, when no session is stored.
        return SessionCache.getUid();
    }

    public static String getAccountKey() {
        // Returns the session access token, or an empty string when no one is logged in.
        return SessionCache.getAccessToken();
    }

    public static void setOverseas(boolean overseas) {
    }

    /**
     * The SDK's own account page, which this tree does not hold: nothing opens.
     */
    public static void openAccountCenter(Activity activity) {
    }

    public static String getNickname() {
        return "";
    }

    public static void setAuthCallback(RequestOptions options) {}

    public static void setDebug(boolean enabled) {
        AccountConfig.setDebugEnabled(enabled);
    }

    public static void initSdk(Context context, String appId) {}

    /**
     * loginToken and platform are read without null checks. The account is the platform value, a
     * colon and the token, so GOOGLE with token "abc" logs in "google:abc". The same pair always
     * maps to the same uid, and the colon keeps the account from being stored as a phone number.
     */
    public static void loginWithPlatform(Activity activity,
                                         LoginToken loginToken,
                                         AccountSdkPlatform platform) {
        // The platform's token logs its account in, as a typed account does on the login page.
        SessionCache.login(activity, platform.getValue() + ":" + loginToken.token);
        // Subscribers to LoginParams get the calling activity and the platform value as the title,
        // which tells them which platform logged in.
        LoginParams event = new LoginParams();
        event.activity = activity;
        event.title = platform.getValue();
        EventBus.getDefault().post(event);
    }

    public static void setSilentMode(boolean disabled) {}

    public static void setLogEnabled(boolean enabled) {}

    public static void setRequestCode(int code) {}

    public static void setLoginListener(LoginListener listener) {}

    public static void setLoginCallback(LoginCallback callback) {}

    public static class UserProfile {
        private String name;
        private String email;
        private String phone;

        public void setName(String name) {
            this.name = name;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

    public static abstract class LoginListener {
    }

    public static abstract class LoginCallback {
    }

    /**
     * loginWithPlatform reads token as a field directly, which the nesting allows even though it
     * is private. An unset token stays "", which gives an account such as "google:".
     */
    public static class LoginToken {
        private String token = "";
        private String refreshToken = "";
        private String openId = "";

        public void setToken(String token) {
            this.token = token;
        }
    }

}
