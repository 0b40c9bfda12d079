package com.renvozo.library.account.api;

import android.app.Activity;
import android.content.Context;

import com.renvozo.library.account.bean.AccountSdkLoginDataBean;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.util.RequestOptions;

/**
 * Account SDK entry point; the methods here are empty stubs.
 */
public class AccountApi {

    public static void startLogin(Activity activity) {
    }

    public static void startLoginWithCode(Activity activity, String code) {
    }

    public static void loginWithData(Activity activity, AccountSdkLoginDataBean data) {
    }

    public static void setLoginInfo(UserProfile account) {
    }

    public static void dismissLoginDialog(Activity activity) {

    }

    public static void logout(Activity activity) {
    }

    public static void closeLoginPage(Activity activity) {
    }

    public static boolean isLoggedIn() {
        return false;
    }

    public static String getUserId() {
        return "";
    }

    public static String getNickname() {
        return "";
    }

    public static void setAuthCallback(RequestOptions options) {}

    public static void setDebug(boolean enabled) {}

    public static void initSdk(Context context, String appId) {}

    public static void loginWithPlatform(Activity activity,
                                         LoginToken loginToken,
                                         AccountSdkPlatform platform) {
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

    public static class LoginToken {
        private String token = "";
        private String refreshToken = "";
        private String openId = "";

        public void setToken(String token) {
            this.token = token;
        }
    }

}
