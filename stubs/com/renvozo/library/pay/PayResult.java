// Stand-in for the pay SDK's billing result (the maker's pay SDK): a Google Play response code and message.
package com.renvozo.library.pay;

public class PayResult {
    private final int responseCode;
    private final String message;

    public PayResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return responseCode == PayClient.RESULT_OK;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }
}
