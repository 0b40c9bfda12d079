package com.renvozo.library.account.util;

import com.renvozo.library.account.session.SessionCache;
import com.renvozo.library.application.BaseApplication;

/**
 * Holds static accessors only; the login state comes from the SDK's SessionCache.
 */
public class AccountConfig {
    private static boolean debugEnabled;

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * The logged-in account's data (JSON), which AccountParser.parseAccount reads.
     */
    public static String getAppId() {
        return SessionCache.getUser();
    }

    public static String getAccessToken() {
        return SessionCache.getAccessToken();
    }

    public static void clearCache() {
        SessionCache.clear(BaseApplication.getApplication());
    }

    public static void setLanguage(AccountLanauageUtil.AccountLanuage cn) {
    }
}
