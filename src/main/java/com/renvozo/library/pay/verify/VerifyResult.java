/*
 * Result of a payment validation call, either built directly with a code and message or parsed
 * from the server's JSON. isAccepted combines the server's success code with the verifier's
 * forceSuccess override.
 */
package com.renvozo.library.pay.verify;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单验证请求结果
 */
public class VerifyResult {

    /**
     * -1 means no code is known; parse keeps it when the JSON is invalid or has no code.
     */
    private int code = -1;
    private String message;
    private String requestId;
    private String data;
    private String rawJson;
    private boolean forceSuccess = false;

    public VerifyResult() {
    }

    public VerifyResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Never returns null: invalid JSON is logged and yields code -1 with only the raw text set,
     * and a missing msg, request_id or data becomes an empty string through optString.
     */
    public static VerifyResult parse(String json) {
        VerifyResult result = new VerifyResult();
        result.setCode(-1);
        result.setRawJson(json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            result.setCode(jsonObject.optInt("code", -1));
            result.setMessage(jsonObject.optString("msg"));
            result.setRequestId(jsonObject.optString("request_id"));
            result.setData(jsonObject.optString("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;

    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    public void setForceSuccess(boolean forceSuccess) {
        this.forceSuccess = forceSuccess;
    }

    /**
     * True for code 0 or when forceSuccess was set, for example code 40002 after
     * GooglePayVerifier's check.
     */
    public boolean isAccepted(){
        return isSuccess() || forceSuccess;
    }
}
