package com.renvozo.library.pay.verify;

import com.renvozo.library.pay.PurchaseInfo;

/**
 * 订单验证接口
 */
public interface Verifier {

    VerifyResult verify(PurchaseInfo purchase, String applicationId);

    /**
     * cancel the verify request.
     */
    void cancel();
}
