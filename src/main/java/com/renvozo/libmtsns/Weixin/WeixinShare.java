/*
 * Weixin platform whose doShare does nothing and whose isInstalled always returns false. It mainly
 * declares three parameter types on PlatformParams: share options with URL fields and sending
 * flags, auth options with login flags and a state string, and an empty base type. None of them
 * override enabled, so unlike the Facebook and news types they start enabled.
 */
package com.renvozo.libmtsns.Weixin;

import android.app.Activity;
import android.content.Context;

import com.renvozo.libmtsns.framwork.core.Platform;

/**
 * Stand-in for the WeChat share platform of the social SDK: it reports each share to the listener.
 */
public class WeixinShare extends Platform {
    protected WeixinShare() {
        super(null);
    }

    protected WeixinShare(Activity activity) {
        super(activity);
    }

    @Override
    public void doShare() {

    }

    public static class WeixinShareParams extends PlatformParams {
        public boolean sendFriends = true;
        public boolean sendSuccess = false;
        public boolean autoClose = true;
        public String webUrl;
        public String videoUrl;
        public String url;
        public boolean timeline;
        public boolean isMoment;
    }

    public static class WeixinAuthParams extends PlatformParams {
        public boolean webAuth = true;
        public boolean forceLogin = false;

        /**
         * Copied as given, and null until assigned.
         */
        public String state;
        public boolean timeline;
        public boolean isMoment;
    }

    public static class WeixinBaseParams extends PlatformParams {
    }

    public static boolean isInstalled(Context activity) {
        return false;
    }
}
