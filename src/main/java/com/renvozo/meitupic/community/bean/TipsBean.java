/*
 * Plain data holder for one tip: an id, its text, the remaining show count, and a show-place code
 * that matches SHOW_PLACE_HOME_COMMUNITY_ICON or SHOW_PLACE_PUBLISH_ICON. @Keep stops shrinking
 * tools from removing or renaming the class.
 */
package com.renvozo.meitupic.community.bean;

import android.support.annotation.Keep;

@Keep
public class TipsBean {

    /**
     * 在首页的社区icon上方显示
     */
    public static final int SHOW_PLACE_HOME_COMMUNITY_ICON = 1;
    /**
     * 在发布按钮上方显示
     */
    public static final int SHOW_PLACE_PUBLISH_ICON = 2;

    private long tips_id;
    private String content; //内容
    /**
     * Nothing in this class decrements the count; only setShow_times changes it.
     */
    private int show_times; //剩余显示次数
    private int show_place; //展示位置

    public TipsBean() {
    }


    public long getTips_id() {
        return tips_id;
    }

    public void setTips_id(long tips_id) {
        this.tips_id = tips_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getShow_times() {
        return show_times;
    }

    public void setShow_times(int show_times) {
        this.show_times = show_times;
    }

    public int getShow_place() {
        return show_place;
    }

    public void setShow_place(int show_place) {
        this.show_place = show_place;
    }
}
