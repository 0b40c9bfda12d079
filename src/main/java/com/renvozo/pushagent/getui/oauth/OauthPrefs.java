/*
 * Reads stored authorization data from the "oauth" preferences. `loadOauthBean` fills an
 * `OauthBean` with the access, bind and login tokens and the expiry time. `getAccount` reads the
 * account name. Nothing here writes these keys.
 */
package com.renvozo.pushagent.getui.oauth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 通行证授权信息sharepref存储.
 */
public class OauthPrefs {
    /**
     * 授权信息
     */
    private static final String OAUTH_INFOS = "oauth";

    /***授权信息 key **/

    private static final String PREFERENCES_KEY_TOKEN = "PREFERENCES_KEY_TOKEN";

    private static final String PREFERENCES_KEY_BIND_TOKEN = "PREFERENCES_KEY_BIND_TOKEN";

    private static final String PREFERENCES_KEY_LOGIN_TOKEN = "PREFERENCES_KEY_LOGIN_TOKEN";

    private static final String PREFERENCES_KEY_EXPIRES = "PREFERENCES_KEY_EXPIRES";

    private static final String PREFERENCES_KEY_ACCOUNT = "PREFERENCES_KEY_ACCOUNT";

    /**
     * 读取授权信息
     */
    public static OauthBean loadOauthBean(Context context) {
        // A null context yields a fresh bean with nothing set instead of null. Missing keys come
        // back as "" for tokens and 0 for the expiry.
        OauthBean oauthBean = new OauthBean();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(
                    OAUTH_INFOS, Context.MODE_MULTI_PROCESS);
            oauthBean.setAccess_token(prefs
                    .getString(OauthPrefs.PREFERENCES_KEY_TOKEN, ""));
            oauthBean.setInitial_bind_token(prefs
                    .getString(OauthPrefs.PREFERENCES_KEY_BIND_TOKEN, ""));
            oauthBean
                    .setInitial_login_token(prefs
                            .getString(OauthPrefs.PREFERENCES_KEY_LOGIN_TOKEN, ""));
            oauthBean.setExpires_at(prefs
                    .getLong(OauthPrefs.PREFERENCES_KEY_EXPIRES, 0));
        }
        return oauthBean;
    }

    /**
     * Unlike `loadOauthBean`, this does not check for a null context, so `c` must be non-null.
     * Returns null when no account is stored.
     */
    public static String getAccount(Context c) {

        SharedPreferences sp = c.getSharedPreferences(OAUTH_INFOS,
                Context.MODE_APPEND);
        return sp.getString(PREFERENCES_KEY_ACCOUNT, null);
    }

}
