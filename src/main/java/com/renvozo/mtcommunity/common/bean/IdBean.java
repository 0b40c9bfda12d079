package com.renvozo.mtcommunity.common.bean;

import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;

/**
 * A community row that holds only its id (CREATE_FEED_BEAN, RECEIVE_BEAN, REPLY_BEAN).
 */
public class IdBean extends BaseBean {

    private Long id;

    public IdBean() {
    }

    public IdBean(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
