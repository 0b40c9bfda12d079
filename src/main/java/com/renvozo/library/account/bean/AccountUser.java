package com.renvozo.library.account.bean;

/**
 * The logged-in account: both accessors give the account data (JSON), which the callers read as
 * the account user.
 */
public class AccountUser {

    private final String data;

    public AccountUser(String data) {
        this.data = data;
    }

    public String getToken() {
        return data;
    }

    public String getUid() {
        return data;
    }

}
