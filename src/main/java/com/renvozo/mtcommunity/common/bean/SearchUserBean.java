/*
 * Holds one search hit with profile text, location ids and a fan count, all as plain fields with
 * getters and setters. The ten-argument constructor sets every field in declaration order. The
 * empty constructor leaves the strings null and the numbers 0.
 */
package com.renvozo.mtcommunity.common.bean;

import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;

/**
 * A user found by search, one row of SEARCH_USER_BEAN.
 */
public class SearchUserBean extends BaseBean {

    /**
     * uid is a String here, while UserBean and FollowBean keep it as a long. Moving a hit into
     * those beans needs a parse such as Long.parseLong, which throws on null or non-numeric text.
     */
    private String uid;
    private String screen_name;
    private String avatar_url;
    private String desc;
    private int friendship_status;
    /**
     * The three location ids are independent ints; nothing here checks that a city lies in the
     * given province or country.
     */
    private int country_id;
    private int province_id;
    private int city_id;
    /**
     * This is a long, wider than the int fan_count of UserBean. Copying a count above 2147483647
     * into UserBean would need a narrowing cast, and that cast wraps.
     */
    private long fan_count;
    /**
     * Copied as given; the class neither fills it in nor derives it from screen_name.
     */
    private String pingying;

    public SearchUserBean() {
    }

    public SearchUserBean(String uid, String screen_name, String avatar_url, String desc, int friendship_status, int country_id, int province_id, int city_id, long fan_count, String pingying) {
        this.uid = uid;
        this.screen_name = screen_name;
        this.avatar_url = avatar_url;
        this.desc = desc;
        this.friendship_status = friendship_status;
        this.country_id = country_id;
        this.province_id = province_id;
        this.city_id = city_id;
        this.fan_count = fan_count;
        this.pingying = pingying;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getFriendship_status() {
        return friendship_status;
    }

    public void setFriendship_status(int friendship_status) {
        this.friendship_status = friendship_status;
    }

    public int getCountry_id() {
        return country_id;
    }

    public void setCountry_id(int country_id) {
        this.country_id = country_id;
    }

    public int getProvince_id() {
        return province_id;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public long getFan_count() {
        return fan_count;
    }

    public void setFan_count(long fan_count) {
        this.fan_count = fan_count;
    }

    public String getPingying() {
        return pingying;
    }

    public void setPingying(String pingying) {
        this.pingying = pingying;
    }
}
