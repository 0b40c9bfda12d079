/*
 * Wraps one AccountUser in a public field as a single object.
 */
package com.renvozo.library.account.model;

import com.renvozo.library.account.bean.AccountUser;

public class UserInfoHolder {
    public AccountUser userInfo;
}
