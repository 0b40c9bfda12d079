package com.renvozo.library.billing;

import android.app.Activity;
import android.content.Intent;

import com.renvozo.library.pay.PayLog;
import com.renvozo.library.pay.config.PaymentUrls;

/**
 * Shared purchase API; the static switches here affect the whole process, not one instance.
 */
public abstract class PurchaseBase {

    /**
     * 设置调试模式
     *
     * @param logging the debug mode
     */
    public static void setDebugLogging(boolean logging) {
        // Turns PayLog output on or off globally.
        PayLog.setEnabled(logging);
    }

    /**
     * 设置使用测试环境 在内部使用测试环境
     *
     * @param debug the mode
     */
    public static void setDebugMode(boolean debug) {
        // Switches PaymentUrls to the pre environment for every instance; call it before requests
        // are made.
        PaymentUrls.setUsePreEnvironment(debug);
    }

    /**
     * Callback, delivering the result of Purchasing
     */
    public interface PurchaseListener {
        /**
         * the callback for a finished purchase
         *
         * @param result the result of Purchasing
         */
        void onPurchaseResult(PurchaseResult result);
    }

    public abstract void setup(Activity activity);

    public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void dispose();

    public abstract void launchPurchase(final String itemId, final String orderId, final PurchaseListener listener);
}
