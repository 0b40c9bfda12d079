package com.renvozo.mtcommunity.common.bean;

import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;

/**
 * A reply to a comment, one row of REPLY_BEAN.
 */
public class ReplyBean extends BaseBean {

    private Long id;

    public ReplyBean() {
    }

    public ReplyBean(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
