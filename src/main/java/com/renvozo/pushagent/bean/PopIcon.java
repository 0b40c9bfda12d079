/*
 * A field holder for an operation icon: its module, image and display name, the targets (scheme,
 * jump URL, package), a lowest app version, screenName and likeCount.
 */
package com.renvozo.pushagent.bean;

/**
 * 运营图标（pop_icon_data）
 */
public class PopIcon extends BaseBean {
    public int id;
    /** 图标所属页面模块 */
    public int module;
    public String iconUrl;
    public String iconDisplayName;
    public String scheme;
    public String jumpUrl;
    public String packageName;
    public int minAppVersion;
    public String screenName;
    public long likeCount;
}
