/*
 * Carries one entry of a follow list as plain fields: ownerUid is the user whose list it is, uid
 * is the user listed, and type separates the two kinds of list. The eight-argument constructor
 * sets every field in declaration order, and no setter checks its value.
 */
package com.renvozo.mtcommunity.common.bean;

import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;

/**
 * A followed user or fan of ownerUid, one row of FOLLOW_BEAN.
 */
public class FollowBean extends BaseBean {

    /**
     * String identifier of the entry, separate from both user ids.
     */
    private String key;
    private long ownerUid;
    /**
     * Integer code for which list the entry belongs to; this class stores any value, including
     * values it never refers to.
     */
    private int type;
    private long uid;
    private String screen_name;
    private String avatar_url;
    private String desc;
    /**
     * Stored as an int code and copied as given.
     */
    private int friendship_status;

    public FollowBean() {
    }

    public FollowBean(String key, long ownerUid, int type, long uid, String screen_name, String avatar_url, String desc, int friendship_status) {
        this.key = key;
        this.ownerUid = ownerUid;
        this.type = type;
        this.uid = uid;
        this.screen_name = screen_name;
        this.avatar_url = avatar_url;
        this.desc = desc;
        this.friendship_status = friendship_status;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getOwnerUid() {
        return ownerUid;
    }

    public void setOwnerUid(long ownerUid) {
        this.ownerUid = ownerUid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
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
}
