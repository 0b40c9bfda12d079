package com.renvozo.library.account.util;

/**
 * Holds static accessors only and keeps no instance state.
 */
public class AccountConfig {
    public static boolean isDebugEnabled() {
        return false;
    }

    public static String getAppId() {
        return "YOUR_APP_ID";
    }

    public static void clearCache() {
    }

    public static void setLanguage(AccountLanauageUtil.AccountLanuage cn) {
    }
}
