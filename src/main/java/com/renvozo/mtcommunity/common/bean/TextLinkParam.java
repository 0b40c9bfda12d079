/*
 * Ties one link (link_id, url, title) to the feed named by parent_feed_id. The four-argument
 * constructor sets all fields in declaration order, and the setters store values unchecked.
 */
package com.renvozo.mtcommunity.common.bean;

import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;

/**
 * A link inside a feed text, one row of TEXT_LINK_PARAM.
 */
public class TextLinkParam extends BaseBean {

    /**
     * This is a String feed id, the same type as the feed_id kept in CommentBean, so the two can
     * be compared with equals.
     */
    private String parent_feed_id;
    private long link_id;
    private String url;
    private String title;

    public TextLinkParam() {
    }

    public TextLinkParam(String parent_feed_id, long link_id, String url, String title) {
        this.parent_feed_id = parent_feed_id;
        this.link_id = link_id;
        this.url = url;
        this.title = title;
    }

    public String getParent_feed_id() {
        return parent_feed_id;
    }

    public void setParent_feed_id(String parent_feed_id) {
        this.parent_feed_id = parent_feed_id;
    }

    public long getLink_id() {
        return link_id;
    }

    public void setLink_id(long link_id) {
        this.link_id = link_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
