/*
 * Pairs a magazine id with its name for a feed; with only the default constructor, the fields
 * start as 0 and null until their setters run.
 */
package com.renvozo.mtcommunity.common.bean;

import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;

/**
 * The magazine a feed belongs to.
 */
public class FeedMagazine extends BaseBean {

    private long magazine_id;
    private String name;

    public long getMagazine_id() {
        return magazine_id;
    }

    public void setMagazine_id(long magazine_id) {
        this.magazine_id = magazine_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
