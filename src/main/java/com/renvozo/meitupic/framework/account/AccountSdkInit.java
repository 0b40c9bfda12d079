/*
 * Creates the purchase service with debug settings taken from the API test mode and a Google Pay
 * verifier whose outgoing requests also get the community parameters.
 */
package com.renvozo.meitupic.framework.account;

import com.renvozo.library.billing.PurchaseService;
import com.renvozo.library.pay.verify.GooglePayVerifier;
import com.renvozo.meitupic.framework.util2.CommunityParams;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.network.http.HttpRequest;

public class AccountSdkInit {
    public static PurchaseService init() {
        // 运行环境为0时关闭调试模式和调试日志
        boolean isReleaseModel = AppConfig.getApiTestMode() == 0;
        PurchaseService.setDebugMode(!isReleaseModel);
        PurchaseService.setDebugLogging(!isReleaseModel);
        PurchaseService purchaseProvider = PurchaseService.create(5, new GooglePayVerifier(5) {
            @Override
            protected void onBeforeSend(HttpRequest request) {
                // The parent preparation runs first, so the community parameters are added on top
                // of what it already set on the request.
                super.onBeforeSend(request);
                CommunityParams.addParamsReplacing(request);
            }
        });
        return purchaseProvider;
    }
}
