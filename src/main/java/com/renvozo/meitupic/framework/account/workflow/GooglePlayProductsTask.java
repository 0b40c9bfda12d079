/*
 * Looks up store product details for the server's member packages and keeps them for the caller.
 * onStart turns each package into three product ids, sets up a purchase service and queries
 * "inapp" details on a pool thread. It finishes when any details come back, or interrupts with
 * UNKNOWN. onStop disposes the service however the task ended.
 */
package com.renvozo.meitupic.framework.account.workflow;

import com.renvozo.library.billing.PurchaseService;
import com.renvozo.library.pay.model.SkuInfo;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.meitupic.framework.account.AccountSdkInit;
import com.renvozo.meitupic.framework.account.workflow.bean.MemberPackageData;
import com.renvozo.util.workflow.AbsTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询服务端套餐对应的 Google Play 商品详情（每个套餐的当前价、原价、划线价三个商品）
 */
public class GooglePlayProductsTask extends AbsTask {
    private List<MemberPackageData> packageDataList;
    private List<SkuInfo> productList;
    private PurchaseService purchaseService;

    public void setProducts(List<MemberPackageData> products) {
        packageDataList = products;
    }

    public List<SkuInfo> getProductList() {
        return productList;
    }

    public List<MemberPackageData> getPackageDataList() {
        return packageDataList;
    }

    @Override
    public void onStart() {
        // Interrupts before a service is created, so onStop then finds nothing to dispose.
        if (packageDataList == null || packageDataList.isEmpty()) {
            taskInterrupted(UNKNOWN);
            return;
        }
        // Each package adds its current, normal and origin ids in that order, so n packages give
        // 3n ids; duplicates are not removed.
        final List<String> ids = new ArrayList<>();
        for (MemberPackageData data : packageDataList) {
            ids.add(data.getCurrent());
            ids.add(data.getNormal());
            ids.add(data.getOrigin());
        }
        purchaseService = AccountSdkInit.init();
        purchaseService.setup(getActivity());
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<SkuInfo> details = purchaseService.querySkuDetails("inapp", ids);
                if (details == null || details.isEmpty()) {
                    taskInterrupted(UNKNOWN);
                } else {
                    // productList is set before taskFinished, so a reader of getProductList after
                    // finishing sees the result.
                    productList = details;
                    taskFinished();
                }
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
}
