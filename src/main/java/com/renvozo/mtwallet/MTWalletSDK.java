/*
 * Static entry points for the wallet: setting the API environment, access token and channel,
 * initialising, and opening the wallet screen. Every method body is empty, so none of these calls
 * has any effect.
 */
package com.renvozo.mtwallet;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

public class MTWalletSDK {
    public static void setupApiEnvironment(int env) {
    }

    public static void setAccessToken(String AccessToken) {
    }

    public static void setChannel(String channel) {
    }

    public static void init(Context context, String appKey) {
    }

    public static void openWalletActivity(Activity activity, Uri uri) {
    }
}
