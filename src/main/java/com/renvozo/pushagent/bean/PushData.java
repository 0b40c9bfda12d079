/*
 * A field holder for an in-app push message: title, content, button labels, target URL with its
 * open type, and a lowest app version.
 */
package com.renvozo.pushagent.bean;

import java.util.List;

/**
 * 机内推送数据（push_data）
 */
public class PushData extends BaseBean {
    public int id;
    public String title;
    public String content;
    public List<String> button;
    public String url;
    /** 1 网页，2 浏览器，3 下载应用 */
    public int openType;
    /** openType 为 3 时的应用包名 */
    public String appName;
    public int minAppVersion;
}
