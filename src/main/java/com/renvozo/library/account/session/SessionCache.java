package com.renvozo.library.account.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

/**
 * The account SDK's login session: uid, access token ("uid.random", which the app's server reads
 * the uid from) and the account data, kept in the SDK's preferences.
 */
public class SessionCache {
    private static final String PREFS = "account_sdk_session";

    /**
     * Logs the typed account in. The uid follows from the account, so the same account always gets
     * the same uid; a phone number is kept in the account data.
     */
    public static void login(Context context, String account) {
        long uid = (account.toLowerCase(Locale.ROOT).hashCode() & 0x7fffffffL) + 1;
        JSONObject user = new JSONObject();
        try {
            if (TextUtils.isDigitsOnly(account)) {
                user.put("phone", account);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs(context).edit()
                .putString("uid", String.valueOf(uid))
                .putString("access_token", uid + "." + UUID.randomUUID().toString().replace("-", ""))
                .putString("user", user.toString())
                .apply();
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static String getUid() {
        return prefs(BaseApplication.getApplication()).getString("uid", "");
    }

    public static String getAccessToken() {
        return prefs(BaseApplication.getApplication()).getString("access_token", "");
    }

    public static String getUser() {
        return prefs(BaseApplication.getApplication()).getString("user", "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
