package com.renvozo.library.account.util;

import com.renvozo.library.account.bean.AccountUser;

public class AccountParser {
    /**
     * Returns null for every input, so callers must handle a null account.
     */
    public static AccountUser parseAccount(String s) {
        return null;
    }

    /**
     * Returns false for every input, including null.
     */
    public static boolean isValidAccount(AccountUser accountUser) {
        return false;
    }
}
