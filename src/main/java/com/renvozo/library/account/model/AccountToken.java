/*
 * Exposes a private token string through getToken, null by default.
 */
package com.renvozo.library.account.model;

public class AccountToken {

    private String token;

    public String getToken() {
        return token;
    }
}
