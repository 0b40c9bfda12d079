/*
 * Read-only holder for a feed identifier and integer media type, with no setters.
 */
package com.renvozo.mtcommunity.common.bean;

public class CoverFeed {
    private String feed_id;
    private int media_type;

    public String getFeed_id() {
        return feed_id;
    }

    public int getMedia_type() {
        return media_type;
    }
}
