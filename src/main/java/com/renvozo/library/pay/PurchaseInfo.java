/*
 * Carries the purchase data and signature that GooglePayVerifier posts as form fields, plus an
 * optional order id that the verifier does not send.
 */
package com.renvozo.library.pay;

public class PurchaseInfo {

    private String purchaseData;
    private String sign;
    private String orderId;

    public PurchaseInfo(String purchaseData, String sign) {
        this.purchaseData = purchaseData;
        this.sign = sign;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSign() {
        return sign;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Wraps one PurchaseInfo; build returns that same instance each time, so a later setOrderId
     * also changes objects already built.
     */
    public static class Builder {
        private PurchaseInfo info;

        public Builder(String purchaseData, String sign) {
            info = new PurchaseInfo(purchaseData, sign);
        }

        public Builder setOrderId(String orderId) {
            info.setOrderId(orderId);
            return this;
        }

        public PurchaseInfo build() {
            return info;
        }
    }
}
