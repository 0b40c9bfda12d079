/*
 * A field holder for a home background wall entry: an id and a URL.
 */
package com.renvozo.pushagent.bean;

/**
 * 首页背景墙数据（wall_data）
 */
public class WallData extends BaseBean {
    public int id;
    public String url;
}
