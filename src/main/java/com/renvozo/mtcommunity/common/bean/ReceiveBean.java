package com.renvozo.mtcommunity.common.bean;

/**
 * A received message, one row of RECEIVE_BEAN.
 */
public class ReceiveBean extends IdBean {

    public ReceiveBean() {
    }

    public ReceiveBean(Long id) {
        super(id);
    }
}
