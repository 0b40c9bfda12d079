/*
 * Holds an editor's numeric uid, screen name and avatar URL as a BaseBean subclass. The empty
 * constructor leaves uid at 0 and both strings null until the setters fill them, and the
 * three-argument constructor sets all three at once.
 */
package com.renvozo.mtcommunity.common;

import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;

/**
 * The editor of a magazine, one row of EDITOR_BEAN.
 */
public class EditorBean extends BaseBean {

    private long uid;
    private String screen_name;
    private String avatar_url;

    public EditorBean() {
    }

    public EditorBean(long uid, String screen_name, String avatar_url) {
        this.uid = uid;
        this.screen_name = screen_name;
        this.avatar_url = avatar_url;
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
}
