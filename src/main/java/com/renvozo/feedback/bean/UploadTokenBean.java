/*
 * Holds an upload token, its key and an expiry string, with plain get/set pairs. The
 * three-argument constructor assigns through the setters, so the result matches calling each
 * setter in turn.
 */
package com.renvozo.feedback.bean;

public class UploadTokenBean extends BaseBean {
    private String upload_token;
    private String key;
    /**
     * Kept as raw text; nothing here parses or checks it.
     */
    private String expires_at;

    public UploadTokenBean() {
    }

    public UploadTokenBean(String upload_token, String key, String expires_at) {
        setUpload_token(upload_token);
        setKey(key);
        setExpires_at(expires_at);
    }

    public String getUpload_token() {
        return upload_token;
    }

    public void setUpload_token(String upload_token) {
        this.upload_token = upload_token;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getExpires_at() {
        return expires_at;
    }

    public void setExpires_at(String expires_at) {
        this.expires_at = expires_at;
    }
}
