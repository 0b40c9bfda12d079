/*
 * Holds authorization tokens and an expiry value, with a setter for each field. Only access_token
 * can be read back.
 */
package com.renvozo.pushagent.getui.oauth;

/**
 * 通行证授权信息
 */
public class OauthBean {
    private String access_token;
    private String initial_bind_token;
    private String initial_login_token;
    private long expires_at;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setInitial_bind_token(String initial_bind_token) {
        this.initial_bind_token = initial_bind_token;
    }

    public void setInitial_login_token(String initial_login_token) {
        this.initial_login_token = initial_login_token;
    }

    public void setExpires_at(long expires_at) {
        this.expires_at = expires_at;
    }
}
