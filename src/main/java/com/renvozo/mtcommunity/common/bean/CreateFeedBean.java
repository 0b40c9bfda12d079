package com.renvozo.mtcommunity.common.bean;

import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;

/**
 * A feed being published, one row of CREATE_FEED_BEAN.
 */
public class CreateFeedBean extends BaseBean {

    private Long id;

    public CreateFeedBean() {
    }

    public CreateFeedBean(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
