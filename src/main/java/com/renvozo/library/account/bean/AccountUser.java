package com.renvozo.library.account.bean;

public class AccountUser {

    public String getToken() {
        return null;
    }

    public String getUid() {
        return null;
    }

}
