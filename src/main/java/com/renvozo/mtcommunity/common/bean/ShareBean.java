/*
 * Carries the text, image and link of one share entry for the platform given by share_type. With
 * only the default constructor, it starts with share_type 0 and every string null, so each value
 * must be set one by one.
 */
package com.renvozo.mtcommunity.common.bean;

import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;

/**
 * One share platform entry of the share list: platform type, text, image and link.
 */
public class ShareBean extends BaseBean {

    /**
     * Int code of the platform; no value set is checked against a known list.
     */
    private int share_type;
    private String title;
    private String content;
    private String image;
    private String url;

    public int getShare_type() {
        return share_type;
    }

    public void setShare_type(int share_type) {
        this.share_type = share_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
