package com.renvozo.library.pay.verify;

import com.renvozo.library.pay.purchase.PurchaseParams;

/**
 * 订单验证接口
 */
public interface Verifier {

    VerifyResult verify(PurchaseParams purchase, String applicationId);

    /**
     * cancel the verify request.
     */
    void cancel();
}
