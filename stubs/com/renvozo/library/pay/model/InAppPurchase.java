// Stand-in for the pay SDK's purchase (the maker's pay SDK over Google Play): product, purchase data,
// signature and the server's verify result.
package com.renvozo.library.pay.model;

import com.renvozo.library.pay.verify.VerifyResult;

public class InAppPurchase {
    private final String productId;
    private final String purchaseData;
    private final String signature;
    private VerifyResult verifyResult;

    public InAppPurchase(String productId, String purchaseData, String signature) {
        this.productId = productId;
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    public VerifyResult getVerifyResult() {
        return verifyResult;
    }

    public void setVerifyResult(VerifyResult verifyResult) {
        this.verifyResult = verifyResult;
    }
}
