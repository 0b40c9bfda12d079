/*
 * Buys one product and reports the member info the purchase returns. onStart clears the old
 * result, sets up a purchase service and launches the purchase on a pool thread. On success the
 * listener parses member info from the purchase data when present, posts PaySuccessEvent and
 * finishes; on failure a user-cancel subcode ends it with USER_CANCELED and anything else with
 * UNKNOWN. Activity results are passed to the service while it exists, and onStop disposes it.
 */
package com.renvozo.meitupic.framework.account.workflow;

import android.content.Intent;

import com.renvozo.account.UserMemberInfo;
import com.renvozo.library.billing.PurchaseBase;
import com.renvozo.library.billing.PurchaseResult;
import com.renvozo.library.billing.PurchaseService;
import com.renvozo.library.pay.PayClient;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.meitupic.framework.account.AccountSdkInit;
import com.renvozo.meitupic.framework.account.workflow.pay.PaySuccessEvent;
import com.renvozo.util.workflow.AbsTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 购买套餐：通过 Google Play 购买商品，服务端验证后返回用户的会员信息；用户取消时以 USER_CANCELED 结束
 */
public class PayTask extends AbsTask {
    private String productId;
    private int packageType;
    private UserMemberInfo userMemberInfo;
    private PurchaseService purchaseService;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    public int getPackageType() {
        return packageType;
    }

    public UserMemberInfo getUserMemberInfo() {
        return userMemberInfo;
    }

    @Override
    public void onStart() {
        // Cleared so a restarted task never reports the member info of an earlier purchase.
        userMemberInfo = null;
        purchaseService = AccountSdkInit.init();
        purchaseService.setup(getActivity());
        // The runnable uses this local copy, so onStop setting the field to null before the pool
        // runs it cannot cause a null dereference there.
        final PurchaseService service = purchaseService;
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                service.launchPurchase(productId, null, new PurchaseBase.PurchaseListener() {
                    @Override
                    public void onPurchaseResult(PurchaseResult result) {
                        if (result.isSuccess()) {
                            if (result.getPurchaseInfo() != null) {
                                // Without purchase info the task still finishes, so
                                // getUserMemberInfo can return null after a success.
                                userMemberInfo = UserMemberInfo.parse(result.getPurchaseInfo().getData());
                            }
                            // The event is posted before taskFinished, so listeners hear of the
                            // purchase before the workflow moves on.
                            EventBus.getDefault().post(new PaySuccessEvent(productId));
                            taskFinished();
                        } else {
                            taskInterrupted(result.getSubCode() == PayClient.RESULT_USER_CANCELED ? USER_CANCELED : UNKNOWN);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onStop(boolean success) {
        if (purchaseService != null) {
            purchaseService.dispose();
            purchaseService = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After onStop the service is gone and any late activity result is dropped.
        if (purchaseService != null) {
            purchaseService.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
