package com.renvozo.library.billing;

import com.renvozo.library.pay.model.InAppPurchase;
import com.renvozo.library.pay.verify.VerifyResult;

/**
 * Result of a InApp pay
 */
public class PurchaseResult {

    /**
     * code is one of these; subCode carries the PayResult response code.
     */
    public static final int SUCCESS_CODE = 0;
    public static final int ERROR_CODE_SETUP = 1;
    public static final int ERROR_CODE_PURCHASE_FAILURE = 3;

    private int code;
    private String message;
    private int subCode;
    private VerifyResult purchaseInfo;
    private InAppPurchase purchase;

    /**
     * Returns whether or not the sku was successfully purchased or not.
     */
    public boolean isSuccess() {
        return code == SUCCESS_CODE;
    }

    public PurchaseResult(int resultCode, int subResultCode) {
        // describeErrorCode gives text only for ERROR_CODE_SETUP, so success and purchase failure
        // get an empty message here.
        this(resultCode, subResultCode, describeErrorCode(resultCode));
    }

    public PurchaseResult(int resultCode, int subResultCode, String message) {
        this.code = resultCode;
        this.message = message;
        this.subCode = subResultCode;
    }

    /**
     * 获取Pay子意义的错误Code
     *
     * @return the sub code
     */
    public int getSubCode() {
        return subCode;
    }

    public VerifyResult getPurchaseInfo() {
        return purchaseInfo;
    }


    public void setPurchaseInfo(VerifyResult info) {
        this.purchaseInfo = info;
    }

    public void setPurchase(InAppPurchase purchase) {
        this.purchase = purchase;
    }

    /**
     * 获取某个错误Code的字符串描述
     *
     * @param code the error
     * @return a description for the error
     */
    public static String describeErrorCode(int code) {
        // Every code other than ERROR_CODE_SETUP, including SUCCESS_CODE, maps to an empty string.
        switch (code) {
            case ERROR_CODE_SETUP:
                return "初始化失败或是未调用OnCreate !";
        }
        return "";
    }

}
