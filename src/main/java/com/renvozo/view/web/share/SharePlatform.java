/*
 * Lists the share targets. Each constant carries a lowercase string id, a button drawable, a
 * platform-name string resource and a fixed event name. getPlatform maps an id string back to its
 * constant by scanning values() in declaration order; the remaining methods only return the stored
 * fields.
 */
package com.renvozo.view.web.share;

import com.renvozo.resources.R;

/**
 *   平台类
 */
public enum  SharePlatform {

    WEIXIN_FRIEND("wechat", R.drawable.save_and_share__btn_weixin_selector, R.string.share_weixin, "微信好友"),
    WEIXIN_CIRCLE("wechattimeline", R.drawable.save_and_share__btn_weixin_circle_selector, R.string.share_timeline, "朋友圈"),
    QQ_ZONE("qzone", R.drawable.save_and_share__btn_qzone_selector, R.string.share_qzone, "QQ空间"),
    SINA("sina", R.drawable.save_and_share__btn_weibo_selector, R.string.share_sina_weibo, "新浪微博"),
    FACEBOOK("facebook", R.drawable.save_and_share__btn_facebook_selector, R.string.share_facebook, "Facebook"),
    QQ("qq", R.drawable.save_and_share__btn_qq_selector, R.string.share_qq, "QQ好友"),
    MEI_PAI("meipai", R.drawable.save_and_share__btn_meipai_selector, R.string.app_name_meipai, "美拍"),
    INSTAGRAM("instagram", R.drawable.save_and_share__btn_instagram_selector, R.string.share_instagram, "Instagram"),
    LINE("line", R.drawable.save_and_share__btn_line_selector, R.string.share_line, "Line");

    private String shareId;
    private int shareIcon;
    private int platformNameId;
    /**
     * Fourth constructor argument, returned unchanged by getEventName and separate from the
     * localized name resource.
     */
    private String eventName;
    /**
     * The shareNameId parameter is stored as platformNameId.
     */
    SharePlatform(String shareId, int shareIcon, int shareNameId, String eventName) {
        this.shareId = shareId;
        this.shareIcon = shareIcon;
        this.platformNameId = shareNameId;
        this.eventName = eventName;
    }

    /**
     * Uses an exact, case-sensitive equals on shareId and returns null when nothing matches. A
     * null id also yields null, because equals(null) is false. Example: "wechattimeline" returns
     * WEIXIN_CIRCLE, while "WeChat" returns null.
     */
    public static SharePlatform getPlatform(String id){
        for (SharePlatform platform: values()) {
            if(platform.shareId.equals(id)){
                return platform;
            }
        }
        return null;
    }

    public int getPlatformNameId() {
        return platformNameId;
    }

    public int getShareIcon() {
        return shareIcon;
    }

    public String getShareId() {
        return shareId;
    }

    public String getEventName() {
        return eventName;
    }
}
