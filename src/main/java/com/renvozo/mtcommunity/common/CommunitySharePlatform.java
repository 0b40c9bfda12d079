/*
 * Enumerates the share targets, each carrying a numeric type, a string id, a button drawable, a
 * checkable drawable and a display name read from string resources. Callers look a platform up by
 * its numeric type or its string id, and both lookups return null when nothing matches.
 * getPlatforms returns all six in an order chosen by the app language. The names are read through
 * the application context when the enum class first loads, so an application instance must exist
 * by then, and the names stay fixed for the life of the process.
 */
package com.renvozo.mtcommunity.common;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.resources.R;
import com.renvozo.mtxx.config.AppConfig;

import java.util.Arrays;
import java.util.List;

/**
 * 分享平台枚举类
 *
 */
public enum CommunitySharePlatform {

    QQ(1, "qq", R.drawable.btn_share_qq_selector, R.drawable.cb_share_qq_selector, BaseApplication.getApplication().getString(R.string.share_qq_platforms)),
    WEIXIN_FRIEND(2, "wechat", R.drawable.btn_share_wechat_selector, R.drawable.cb_share_wechat_selector, BaseApplication.getApplication().getString(R.string.share_weixin)),
    QQ_ZONE(3, "qzone", R.drawable.btn_share_qzone_selector, R.drawable.cb_share_qzone_selector, BaseApplication.getApplication().getString(R.string.share_qzone)),
    SINA(4, "sina", R.drawable.btn_share_sina_selector, R.drawable.cb_share_sina_selector, BaseApplication.getApplication().getString(R.string.share_sina_weibo)),
    WEIXIN_CIRCLE(5, "wechattimeline", R.drawable.btn_share_moments_selector, R.drawable.cb_share_moments_selector, BaseApplication.getApplication().getString(R.string.share_timeline)),

    FACEBOOK(6, "facebook", R.drawable.btn_share_fb_selector, R.drawable.cb_share_fb_selector, BaseApplication.getApplication().getString(R.string.share_facebook));
    /**
     * 中文语系平台排序
     */
    private static final CommunitySharePlatform[] CHINESE_SORT = new CommunitySharePlatform[]{
            WEIXIN_CIRCLE, WEIXIN_FRIEND, SINA, QQ_ZONE, QQ, FACEBOOK
    };

    /**
     * 非中文语系平台排序
     */
    private static final CommunitySharePlatform[] NOT_CHINESE_SORT = new CommunitySharePlatform[]{
            FACEBOOK, WEIXIN_CIRCLE, WEIXIN_FRIEND, SINA, QQ_ZONE, QQ
    };

    /**
     * Arguments come in the order type, id, button icon, checkable icon, name; the fourth argument
     * is stored as shareCheckableIcon.
     */
    CommunitySharePlatform(int shareType, String shareId, int shareIcon, int sns_share_select, String platformName) {
        this.shareType = shareType;
        this.shareId = shareId;
        this.shareIcon = shareIcon;
        this.shareCheckableIcon = sns_share_select;
        this.platformName = platformName;
    }

    /**
     * 通过type获取平台枚举
     *
     * @param shareType 平台类型
     */
    public static CommunitySharePlatform getPlatformByShareType(int shareType) {
        // Linear scan over values(); if two constants ever shared a type the first declared would
        // win, and an unknown type such as 9 yields null.
        for (CommunitySharePlatform share : CommunitySharePlatform.values()) {
            if (share.shareType == shareType) {
                return share;
            }
        }
        return null;
    }

    public static CommunitySharePlatform getPlatform(String shareId) {
        for (CommunitySharePlatform share : CommunitySharePlatform.values()) {
            // A null shareId matches nothing, so the method returns null rather than throwing.
            if (share.getShareId().equals(shareId)) {
                return share;
            }
        }
        return null;
    }

    public String getPlatformName() {
        return this.platformName;
    }

    private int shareType;//平台类型
    private String shareId;//平台id
    private int shareIcon;//平台资源id
    private int shareCheckableIcon;//选择状态资源id
    private String platformName;//平台名字

    public int getShareIcon() {
        return shareIcon;
    }

    public int getShareCheckableIcon() {
        return shareCheckableIcon;
    }


    public String getShareId() {
        return shareId;
    }

    public int getShareType() {
        return shareType;
    }

    /**
     * Enum constants are single shared instances, so this changes the type that every caller and
     * getPlatformByShareType see for the rest of the process.
     */
    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public static List<CommunitySharePlatform> getPlatforms() {
        int lan = AppConfig.getInstance().getAppLanguage(BaseApplication.getApplication(), true);
        List<CommunitySharePlatform> result;
        // Only a language value of 1 selects CHINESE_SORT; any other value selects
        // NOT_CHINESE_SORT, which puts FACEBOOK first.
        if (lan == 1) {
            // Arrays.asList wraps the static array itself, so the returned list cannot change
            // size, and a set() on it would reorder the list for every later caller.
            result = Arrays.asList(CHINESE_SORT);
        } else {
            result = Arrays.asList(NOT_CHINESE_SORT);
        }
        return result;
    }
}
