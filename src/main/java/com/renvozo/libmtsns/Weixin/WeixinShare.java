package com.renvozo.libmtsns.Weixin;

import android.content.Context;

import com.renvozo.libmtsns.framwork.core.Platform;
import com.renvozo.libmtsns.framwork.core.ShareContent;

/**
 * No Activity constructor, so PlatformLoader.createPlatform returns null for this class.
 */
public class WeixinShare extends Platform {
    protected WeixinShare() {
        super(null);
    }

    @Override
    public void share(ShareContent shareContent) {
    }

    @Override
    public void doShare() {

    }

    /**
     * Defaults: sendFriends and autoClose on, sendSuccess off, both URLs null.
     */
    public static class WeixinShareParams extends PlatformParams {
        public boolean sendFriends = true;
        public boolean sendSuccess = false;
        public boolean autoClose = true;
        public String webUrl;
        public String videoUrl;
    }

    public static class WeixinAuthParams extends PlatformParams {
        public boolean webAuth = true;
        public boolean forceLogin = false;

        public String state;
    }

    public static class WeixinBaseParams extends PlatformParams {
    }

    /**
     * Always returns false.
     */
    public static boolean isInstalled(Context activity) {
        return false;
    }
}
