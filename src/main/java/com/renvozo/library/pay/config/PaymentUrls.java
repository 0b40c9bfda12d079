/*
 * Chooses the payment validation endpoint from a static flag that is read on each call, so
 * switching it affects only later requests.
 */
package com.renvozo.library.pay.config;

/**
 * 获取接口url
 */
public class PaymentUrls {

    // 是否切换到测试环境
    private static boolean usePreEnvironment = false;

    public static void setUsePreEnvironment(boolean usePreEnvironment) {
        PaymentUrls.usePreEnvironment = usePreEnvironment;
    }

    /**
     * 支付验证接口
     */
    public static String getValidPaymentUrl() {
        return usePreEnvironment ?
                "http://pre.payment.example/charge/validPayment" :
                "https://payment.example/charge/validPayment";
    }
}
