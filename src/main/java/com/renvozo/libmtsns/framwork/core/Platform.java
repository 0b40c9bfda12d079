package com.renvozo.libmtsns.framwork.core;

import android.app.Activity;

/**
 * 所有分享的基础类
 */
public abstract class Platform {

    /**
     * Subclasses other than PlatformFacebook pass null here.
     */
    protected Platform(Activity activity) {

    }

    public void release() {

    }

    public void setOptions(PlatformOptions options) {

    }

    public void setParams(PlatformParams params) {

    }

    public void share(ShareContent shareContent) {

    }

    /**
     * Every subclass must implement doShare, even where it does nothing.
     */
    public abstract void doShare();

    public static abstract class PlatformOptions {

    }

    /**
     * 第三方平台的分享参数配置
     */
    public static abstract class PlatformParams {
        protected PlatformParams() {
        }

        // 标题
        public String title;
        // 描述
        public String description;
        /**
         * Protected so only subclasses can change it; Facebook, image and news params set it
         * false.
         */
        protected boolean enabled = true;
        public boolean hidden = false;

        // 分享的目标内容
        public ShareContent content = null;
    }

}
