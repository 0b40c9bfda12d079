/*
 * Holds one feedback chat message with a plain get/set pair for each field. DBHelper stores,
 * filters and deletes these rows through ChatDao, matching on uid together with the isMeiYin flag
 * and ordering by id.
 */
package com.renvozo.feedback.bean;

public class Chat extends BaseBean {
    /**
     * Boxed Float key; DBHelper.getAllChats sorts on it in descending order, so the largest id
     * comes first in that list.
     */
    private Float id;
    private String uid;
    private String content;
    private Integer role;
    private String time;
    private Boolean chatFail;
    private String image;
    private Integer hasimg;
    private Integer uploadState;
    /**
     * Unlike the other fields this is a primitive, so it is never null and defaults to false;
     * every Chat query and delete in DBHelper filters on it alongside uid.
     */
    private boolean isMeiYin;

    public Chat(Float id, String uid, String content, Integer role, String time, Boolean chatFail, String image, Integer hasimg, Integer uploadState, boolean isMeiYin) {
        this.id = id;
        this.uid = uid;
        this.content = content;
        this.role = role;
        this.time = time;
        this.chatFail = chatFail;
        this.image = image;
        this.hasimg = hasimg;
        this.uploadState = uploadState;
        this.isMeiYin = isMeiYin;
    }

    /**
     * Leaves every boxed field null and isMeiYin false until the setters are called.
     */
    public Chat() {
    }

    public Float getId() {
        return id;
    }

    public void setId(Float id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getRole() {
        return role;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Boolean getChatFail() {
        return chatFail;
    }

    public void setChatFail(Boolean chatFail) {
        this.chatFail = chatFail;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getHasimg() {
        return hasimg;
    }

    public void setHasimg(Integer hasimg) {
        this.hasimg = hasimg;
    }

    public Integer getUploadState() {
        return uploadState;
    }

    public void setUploadState(Integer uploadState) {
        this.uploadState = uploadState;
    }

    /**
     * Returns the primitive flag, so callers get false rather than null when it was never set.
     */
    public boolean getIsMeiYin() {
        return isMeiYin;
    }

    public void setIsMeiYin(boolean isMeiYin) {
        this.isMeiYin = isMeiYin;
    }

}
