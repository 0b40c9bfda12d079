/*
 * A field holder for an entry icon; HomeIconStore saves iconUrl keyed by type.
 */
package com.renvozo.pushagent.bean;

/**
 * 首页入口图标（sucai_icon）
 */
public class HomeIcon extends BaseBean {
    public int type;
    public String iconUrl;
}
