/*
 * Holds an error message, an error code and a status code. error_code has neither getter nor
 * setter, so only toString exposes it.
 */
package com.renvozo.pushagent.getui.api;

/**
 * 接口返回的错误信息：{"error": ..., "error_code": ...}
 */
public class ErrorBean {
    private String error;
    private int error_code;
    private int statusCode;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "ErrorBean{error=" + error + ", error_code=" + error_code + ", statusCode=" + statusCode + "}";
    }
}
