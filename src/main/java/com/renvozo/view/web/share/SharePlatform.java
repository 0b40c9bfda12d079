package com.renvozo.view.web.share;

import com.renvozo.resources.AppResources;

/**
 *   平台类
 */
public enum  SharePlatform {

    WEIXIN_FRIEND("wechat", AppResources.drawable.save_and_share__btn_weixin_selector, AppResources.string.share_weixin, "微信好友"),
    WEIXIN_CIRCLE("wechattimeline", AppResources.drawable.save_and_share__btn_weixin_circle_selector, AppResources.string.share_timeline, "朋友圈"),
    QQ_ZONE("qzone", AppResources.drawable.save_and_share__btn_qzone_selector, AppResources.string.share_qzone, "QQ空间"),
    SINA("sina", AppResources.drawable.save_and_share__btn_weibo_selector, AppResources.string.share_sina_weibo, "新浪微博"),
    FACEBOOK("facebook", AppResources.drawable.save_and_share__btn_facebook_selector, AppResources.string.share_facebook, "Facebook"),
    QQ("qq", AppResources.drawable.save_and_share__btn_qq_selector, AppResources.string.share_qq, "QQ好友"),
    MEI_PAI("meipai", AppResources.drawable.save_and_share__btn_meipai_selector, AppResources.string.app_name_meipai, "美拍"),
    INSTAGRAM("instagram", AppResources.drawable.save_and_share__btn_instagram_selector, AppResources.string.share_instagram, "Instagram"),
    LINE("line", AppResources.drawable.save_and_share__btn_line_selector, AppResources.string.share_line, "Line");

    private String shareId;
    private int shareIcon;
    private int platformNameId;
    private String eventName;
    SharePlatform(String shareId, int shareIcon, int shareNameId, String eventName) {
        this.shareId = shareId;
        this.shareIcon = shareIcon;
        this.platformNameId = shareNameId;
        this.eventName = eventName;
    }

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
