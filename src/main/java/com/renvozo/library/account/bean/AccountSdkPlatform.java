/*
 * Lists the social login platforms, each with the lowercase value that loginWithPlatform uses in
 * the account and the event title.
 */
package com.renvozo.library.account.bean;

public enum AccountSdkPlatform {
    SINA("weibo"),
    FACEBOOK("facebook"),
    WECHAT("weixin"),
    QQ("qq"),
    GOOGLE("google");

    private final String val;

    AccountSdkPlatform(String val) {
        this.val = val;
    }

    public String getValue() {
        return val;
    }
}
