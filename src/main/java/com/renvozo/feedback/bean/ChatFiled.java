/*
 * Holds one picture chat row: id, uid, token, local image path, upload state and the isMeiYin
 * flag. The full constructor sets all six fields. The no-argument one leaves id, uid, token,
 * imagePath and uploadState null and isMeiYin false. id and uploadState are boxed, so unlike
 * isMeiYin they can be null, and unboxing a null one throws NullPointerException.
 */
package com.renvozo.feedback.bean;

/**
 * A picture chat that is still sending or failed to send (table CHAT_FILED).
 */
public class ChatFiled {
    private Long id;
    private String uid;
    private String token;
    private String imagePath;
    private Integer uploadState;
    private boolean isMeiYin;

    public ChatFiled(Long id, String uid, String token, String imagePath, Integer uploadState, boolean isMeiYin) {
        this.id = id;
        this.uid = uid;
        this.token = token;
        this.imagePath = imagePath;
        this.uploadState = uploadState;
        this.isMeiYin = isMeiYin;
    }

    public ChatFiled() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Integer getUploadState() {
        return uploadState;
    }

    public void setUploadState(Integer uploadState) {
        this.uploadState = uploadState;
    }

    public boolean getIsMeiYin() {
        return isMeiYin;
    }

    public void setIsMeiYin(boolean isMeiYin) {
        this.isMeiYin = isMeiYin;
    }
}
