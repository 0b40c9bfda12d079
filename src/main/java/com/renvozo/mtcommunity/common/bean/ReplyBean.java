package com.renvozo.mtcommunity.common.bean;

/**
 * A reply to a comment, one row of REPLY_BEAN.
 */
public class ReplyBean extends IdBean {

    public ReplyBean() {
    }

    public ReplyBean(Long id) {
        super(id);
    }
}
