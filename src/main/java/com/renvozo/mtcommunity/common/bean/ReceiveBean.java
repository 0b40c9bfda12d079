package com.renvozo.mtcommunity.common.bean;

import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;

/**
 * A received message, one row of RECEIVE_BEAN.
 */
public class ReceiveBean extends BaseBean {

    private Long id;

    public ReceiveBean() {
    }

    public ReceiveBean(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
