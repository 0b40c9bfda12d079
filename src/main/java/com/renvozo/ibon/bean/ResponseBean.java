/*
 * Holds whether one upload part succeeded and its failure message; they stay false and null until
 * their setters run.
 */
package com.renvozo.ibon.bean;

/**
 * 7-11 上传一片的结果.
 */
public class ResponseBean {
    private boolean isSuccess;
    private String failMessage;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public void setFailMessage(String failMessage) {
        this.failMessage = failMessage;
    }
}
