package com.renvozo.mtcommunity.common.bean;

/**
 * A feed being published, one row of CREATE_FEED_BEAN.
 */
public class CreateFeedBean extends IdBean {

    public CreateFeedBean() {
    }

    public CreateFeedBean(Long id) {
        super(id);
    }
}
