/*
 * Sends a login conflict to the shared logout helper with no message.
 */
package com.renvozo.mtcommunity.accounts.login;

import com.renvozo.mtcommunity.common.network.LogoutHelper;

/**
 * 账号被封禁（3040030）时退出登录并回到首页
 */
public class LoginManager {

    public static void onLoginConflict() {
        LogoutHelper.logoutWithMessage(null);
    }
}
