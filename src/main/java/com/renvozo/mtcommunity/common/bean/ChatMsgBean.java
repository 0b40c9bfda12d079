/*
 * Carries one chat message as plain fields: the message id, receiver and sender ids, two integer
 * type codes, text or picture content with its size, a scheme string, creation time, status and a
 * local id. Values enter through the thirteen-argument constructor or the setters and leave
 * through matching getters, and no member checks or converts them.
 */
package com.renvozo.mtcommunity.common.bean;

import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;

/**
 * A private chat message, one row of CHAT_MSG_BEAN.
 */
public class ChatMsgBean extends BaseBean {

    /**
     * Boxed Long, so the id can be null, unlike flow_type and type, which read as 0 when unset.
     */
    private Long message_id;
    private Long receiver_id;
    private Long sender_id;
    private int flow_type;
    private int type;
    private String text;
    private String pic_url;
    /**
     * Width and height are kept as strings, so callers must parse them before using them as
     * numbers, and either may be null.
     */
    private String width;
    private String height;
    private String scheme;
    private Long create_time;
    /**
     * Boxed, so a missing status reads back as null, and unboxing it into an int without a check
     * throws NullPointerException.
     */
    private Integer status;
    private Long localId;

    public ChatMsgBean() {
    }

    /**
     * Takes the arguments in field order; the two int codes cannot be null, so a caller with no
     * value must pass a number such as 0.
     */
    public ChatMsgBean(Long message_id, Long receiver_id, Long sender_id, int flow_type, int type, String text, String pic_url, String width, String height, String scheme, Long create_time, Integer status, Long localId) {
        this.message_id = message_id;
        this.receiver_id = receiver_id;
        this.sender_id = sender_id;
        this.flow_type = flow_type;
        this.type = type;
        this.text = text;
        this.pic_url = pic_url;
        this.width = width;
        this.height = height;
        this.scheme = scheme;
        this.create_time = create_time;
        this.status = status;
        this.localId = localId;
    }

    public Long getMessage_id() {
        return message_id;
    }

    public void setMessage_id(Long message_id) {
        this.message_id = message_id;
    }

    public Long getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(Long receiver_id) {
        this.receiver_id = receiver_id;
    }

    public Long getSender_id() {
        return sender_id;
    }

    public void setSender_id(Long sender_id) {
        this.sender_id = sender_id;
    }

    public int getFlow_type() {
        return flow_type;
    }

    public void setFlow_type(int flow_type) {
        this.flow_type = flow_type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public Long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Long create_time) {
        this.create_time = create_time;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getLocalId() {
        return localId;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }
}
