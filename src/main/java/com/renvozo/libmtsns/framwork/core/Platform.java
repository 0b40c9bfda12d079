package com.renvozo.libmtsns.framwork.core;

import android.app.Activity;

/**
 * 所有分享的基础类
 */
public abstract class Platform {

    protected Activity activity;
    protected ShareContent listener;
    protected PlatformOptions options;

    /**
     * PlatformLoader builds each platform with its Activity.
     */
    protected Platform(Activity activity) {
        this.activity = activity;
    }

    public void release() {

    }

    public void setOptions(PlatformOptions options) {
        this.options = options;
    }

    public void setParams(PlatformParams params) {

    }

    /**
     * Sets the share listener that setImage reports to.
     */
    public void share(ShareContent shareContent) {
        this.listener = shareContent;
    }

    /**
     * Shares params on this platform and reports the share to the listener.
     */
    public void setImage(PlatformOptions params) {
        if (listener != null) {
            listener.onShareResult(this, params);
        }
    }

    /**
     * Every subclass must implement doShare, even where it does nothing.
     */
    public abstract void doShare();

    public static abstract class PlatformOptions {
        public boolean enabled = true;
    }

    /**
     * 第三方平台的分享参数配置
     */
    public static abstract class PlatformParams extends PlatformOptions {
        protected PlatformParams() {
        }

        // 标题
        public String title;
        // 描述
        public String description;
        public boolean hidden = false;

        // 分享的目标内容
        public String content = null;
        public String text;
        public String summary;
        public String imagePath;
        public boolean showTips;
        public int shareType;
        public String uninstalledTip;
        public String installTip;
    }

}
