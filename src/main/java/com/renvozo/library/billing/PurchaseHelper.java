/*
 * Wraps a PayClient in a small state machine for buying one in-app item at a time. setup starts
 * asynchronous client setup, and onSetupFinished moves the state to ready or unavailable and wakes
 * any thread blocked in waitForSetup. launchPurchase, getPurchases and querySkuDetails all block
 * while setup runs, then act on the resulting state. A purchase first consumes earlier accepted
 * purchases and remembers the verify result of any leftover one for the same product, then starts
 * the flow. PayClient reports back through onPurchaseFinished, which consumes, resets the state
 * and hands a PurchaseResult to the listener stored at launch; dispose returns everything to idle.
 */
package com.renvozo.library.billing;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.library.pay.PayClient;
import com.renvozo.library.pay.PayLog;
import com.renvozo.library.pay.PayResult;
import com.renvozo.library.pay.PurchaseInfo;
import com.renvozo.library.pay.model.InAppPurchase;
import com.renvozo.library.pay.model.SkuInfo;
import com.renvozo.library.pay.verify.GooglePayVerifier;
import com.renvozo.library.pay.verify.Verifier;
import com.renvozo.library.pay.verify.VerifyResult;

import java.util.ArrayList;
import java.util.List;

public class PurchaseHelper extends PurchaseService
        implements PayClient.OnSetupFinishedListener, PayClient.OnPurchaseFinishedListener {
    /**
     * State codes: idle before setup and after dispose, setting up while PayClient setup runs,
     * ready or unavailable after it, and purchasing between launching a flow and its finished
     * callback.
     */
    private final int STATE_IDLE = 0;
    private final int STATE_SETTING_UP = 1;
    private final int STATE_READY = 2;
    private final int STATE_UNAVAILABLE = 3;
    private final int STATE_PURCHASING = 4;
    /**
     * Volatile so threads blocked in waitForSetup or looping in launchPurchase see changes written
     * by the setup callback and by dispose.
     */
    private volatile int state = STATE_IDLE;

    /**
     * Monitor used only to park threads until setup ends; the state itself is written outside it.
     */
    private final Object lock = new Object();
    private Verifier options;
    private PayClient billingClient;
    private int mode;
    private Activity activity = null;

    private PurchaseBase.PurchaseListener listener;
    /**
     * Holds the failed setup result, so a later launchPurchase can report its message and response
     * code.
     */
    private PayResult inventory;
    /**
     * Verify result of an earlier unconsumed purchase of the product being bought, used when the
     * finished purchase carries none; cleared by every finished callback that reaches its end.
     */
    private VerifyResult pendingInfo;


    public PurchaseHelper(int mode, Verifier options) {
        this.mode = mode;
        this.options = options;
    }

    /**
     * 请在Activity OnCreate 方法中调用如果要使用GooglePay的话
     *
     * @param activity the Activity
     */
    @Override
    public void setup(Activity activity) {
        // Only the first call after construction or dispose does anything; repeated calls while
        // setting up or ready are ignored.
        if (state == STATE_IDLE) {
            this.activity = activity;
            state = STATE_SETTING_UP;
            if (options == null) {
                // Without a supplied verifier, a Google Pay verifier built from the mode is used.
                options = new GooglePayVerifier(mode);
            }
            // The client is built on the application object; the activity itself is kept only to
            // launch purchase flows.
            this.billingClient = new PayClient.Builder(activity.getApplication()).setVerifier(options).build();
            // The state is set to setting up before this call, so a setup callback that arrives
            // synchronously is not overwritten afterwards.
            billingClient.startSetup(this);
        }
    }

    /**
     * 请在Activity onActivityResult中调用
     *
     * @param requestCode the call
     * @param resultCode  the result
     * @param data        the data
     * @return true or false
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only while a purchase is in flight; otherwise false tells the
        // caller the request was not handled here.
        return billingClient != null && state == STATE_PURCHASING &&
                billingClient.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void dispose() {
        if (billingClient != null) {
            billingClient.dispose();
        }
        // Setting idle and then waking waiters ends their wait loops, and the calls they were in
        // return null or report a setup error.
        state = STATE_IDLE;
        notifyWaiters();
        activity = null;
        listener = null;
    }

    /**
     * 用来支付的时候使用,把listener设置为null既不接受任何支付回调
     *
     * @param productId the id of product
     * @param orderId   the id of order
     * @param listener  the listener
     */
    @Override
    public void launchPurchase(final String productId,
                               final String orderId,
                               final PurchaseListener listener) {

        // Blocks the calling thread until onSetupFinished or dispose changes the state; the loop
        // also covers wakeups that leave the state unchanged.
        while (state == STATE_SETTING_UP) {
            PayLog.log("waiting for setup...");
            waitForSetup();
        }

        if (state == STATE_UNAVAILABLE || state == STATE_IDLE) {
            // When setup never ran or was disposed, inventory is null, so the generic setup
            // message and sub code 0 are reported; after a failed setup its own message and
            // response code are passed on.
            String message = inventory == null ? PurchaseResult.describeErrorCode(PurchaseResult.ERROR_CODE_SETUP) : inventory.getMessage();
            int subCode = inventory == null ? 0 : inventory.getResponseCode();
            deliverResult(listener, new PurchaseResult(PurchaseResult.ERROR_CODE_SETUP, subCode, message));
            return;
        } else if (state == STATE_PURCHASING) {
            PayLog.error("重复支付");
            return;
        }

        // Marked purchasing before the purchase query, so handleActivityResult accepts the coming
        // result and a concurrent launch is refused.
        state = STATE_PURCHASING;

        this.listener = listener;
        List<InAppPurchase> inApp = null;
        // dispose on another thread can reset the state to idle during these steps, so each step
        // rechecks it.
        if (state != STATE_IDLE) {
            // getPurchases consumes accepted earlier purchases; only those left over can supply
            // pendingInfo.
            inApp = getPurchases();
            pendingInfo = findPurchaseInfo(inApp, productId);
        }
        if (state != STATE_IDLE) {
            Activity activity = this.activity;
            if (activity != null) {
                PurchaseInfo purchaseInfo = new PurchaseInfo.Builder("inapp", productId)
                        .setOrderId(orderId)
                        .build();
                //启动支付
                PayLog.log("purchase start");
                // this is passed as the finished listener, so the outcome arrives in
                // onPurchaseFinished.
                this.billingClient.launchPurchaseFlow(activity,
                        purchaseInfo, this);
            }
        }
    }

    /**
     * A null listener means the caller wants no callback, as launchPurchase allows.
     */
    private void deliverResult(PurchaseListener listener, PurchaseResult result) {
        if (listener != null) {
            listener.onPurchaseResult(result);
        }
    }

    @Override
    public void onSetupFinished(PayResult result) {
        // Both branches set the state before notifying, so woken threads read the final state.
        if (result.isSuccess()) {
            state = STATE_READY;
            notifyWaiters();
        } else {
            state = STATE_UNAVAILABLE;
            this.inventory = result;
            notifyWaiters();
        }
    }

    @Override
    public synchronized List<InAppPurchase> getPurchases() {
        while (state == STATE_SETTING_UP) {
            PayLog.log("waiting for setup...");
            waitForSetup();
        }

        if (state == STATE_IDLE) {
            return null;
        }

        List<InAppPurchase> inventory = this.billingClient.queryPurchases("inapp", null);
        // Null stands for no purchases; an empty list is never returned.
        if (inventory == null || inventory.isEmpty()) {
            return null;
        }

        List<InAppPurchase> pendings = new ArrayList<>();

        PayLog.log("Comsume Purchased start " + inventory.size());
        // Example: of three purchases, one accepted whose consume returns 0 is dropped, while one
        // not accepted and one accepted whose consume returns 1 stay, giving a list of two.
        for (InAppPurchase info : inventory) {
            if (info != null) {
                VerifyResult result = info.getVerifyResult();
                // verified purchases that are consumed successfully are no longer pending
                if (result == null || !result.isAccepted() ||
                        billingClient.consume(info) != 0) {
                    pendings.add(info);
                }
            }
        }
        return pendings.isEmpty() ? null : pendings;
    }

    private void waitForSetup() {
        synchronized (lock) {
            try {
                // The state is rechecked under the lock; notifyWaiters also takes the lock after
                // the state changes, so a change made before this check is seen here and one made
                // after it wakes the wait.
                if (state == STATE_SETTING_UP) {
                    lock.wait();
                }
            } catch (InterruptedException ignored) {
                // An interrupt only ends this wait; the caller's loop checks the state again and
                // may wait again.
                ignored.printStackTrace();
            }
        }
    }

    private void notifyWaiters() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void onPurchaseFinished(PayResult result, InAppPurchase purchase) {
        // The listener is read once, so dispose clearing the field midway cannot change which
        // listener gets the result.
        PurchaseBase.PurchaseListener listener = this.listener;
        // Only a purchasing state returns to ready; after dispose the state stays idle.
        if (state == STATE_PURCHASING) {
            state = STATE_READY;
        }
        if (listener == null) {
            // Without a listener the result is dropped, but pendingInfo is still cleared so it
            // cannot carry into the next purchase.
            pendingInfo = null;
            return;
        }

        VerifyResult info = null;

        if (purchase != null) {
            info = purchase.getVerifyResult();
            // A purchase is consumed when the flow succeeded, or when it failed but its
            // verification was accepted.
            if (result.isSuccess() || (info != null && info.isAccepted())) {
                billingClient.consume(purchase);
            }
        }

        if (info == null) {
            // Falls back to pendingInfo, the leftover purchase found for this product before
            // launching.
            info = resolvePurchaseInfo(purchase);
        }

        if (!result.isSuccess()) {
            // Failures carry the client's response code and message as sub code and message;
            // successes use the default description of the success code.
            PurchaseResult failureResult = new PurchaseResult(PurchaseResult.ERROR_CODE_PURCHASE_FAILURE, result.getResponseCode(), result.getMessage());
            failureResult.setPurchaseInfo(info);
            deliverResult(listener, failureResult);
            pendingInfo = null;
        } else {
            PayLog.log("onPurchaseFinished consume start");
            PurchaseResult successResult = new PurchaseResult(PurchaseResult.SUCCESS_CODE, result.getResponseCode());
            successResult.setPurchaseInfo(info);
            successResult.setPurchase(purchase);
            PayLog.log("onPurchaseFinished ok");
            deliverResult(listener, successResult);
            pendingInfo = null;
        }
    }

    @Override
    public synchronized List<SkuInfo> querySkuDetails(final String itemType,
                                                      final List<String> itemIds) {
        // Same wait as getPurchases; an unavailable client is still queried, and only the idle
        // state returns null.
        while (state == STATE_SETTING_UP) {
            PayLog.log("waiting for setup...");
            waitForSetup();
        }
        if (state != STATE_IDLE) {
            PayLog.log("start querySkuDetails");
            return this.billingClient.querySkuDetails(itemType, itemIds, null);
        }
        return null;
    }


    /**
     * Returns the verify result of the first purchase whose product id matches; null for a null or
     * empty list, an empty product id, or no match.
     */
    private VerifyResult findPurchaseInfo(List<InAppPurchase> inApp, String productId) {
        if (inApp == null || TextUtils.isEmpty(productId)) {
            return null;
        }
        if (inApp.isEmpty()) {
            return null;
        }
        for (InAppPurchase oldInfo : inApp) {
            if (oldInfo != null && productId.equals(oldInfo.getProductId())) {
                return oldInfo.getVerifyResult();
            }
        }
        return null;
    }

    /**
     * Prefers the purchase's own verify result, otherwise the pendingInfo recorded at launch,
     * which may also be null.
     */
    private VerifyResult resolvePurchaseInfo(InAppPurchase purchase) {
        if (purchase != null) {
            if (purchase.getVerifyResult() != null) {
                return purchase.getVerifyResult();
            }
        }
        return pendingInfo;
    }
}
