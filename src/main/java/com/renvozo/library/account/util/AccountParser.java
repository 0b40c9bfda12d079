package com.renvozo.library.account.util;

import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountUser;

public class AccountParser {
    /**
     * Returns null for empty input, so callers must handle a null account.
     */
    public static AccountUser parseAccount(String s) {
        return TextUtils.isEmpty(s) ? null : new AccountUser(s);
    }

    /**
     * An account is valid when it holds account data; false for null.
     */
    public static boolean isValidAccount(AccountUser accountUser) {
        return accountUser != null && !TextUtils.isEmpty(accountUser.getToken());
    }
}
