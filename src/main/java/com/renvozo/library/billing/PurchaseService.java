package com.renvozo.library.billing;

import com.renvozo.library.pay.model.InAppPurchase;
import com.renvozo.library.pay.model.SkuInfo;
import com.renvozo.library.pay.verify.Verifier;

import java.util.List;

/**
 * Public entry point; the concrete type comes only from create.
 */
public abstract class PurchaseService extends PurchaseBase {

    /**
     * 创建实例
     *
     * @param verifier the server verifier
     * @return the instance
     */
    public static PurchaseService create(int mode, Verifier verifier) {
        // Always a PurchaseHelper; with a null verifier, setup builds a GooglePayVerifier from
        // mode.
        return new PurchaseHelper(mode, verifier);
    }

    /**
     * @param itemType itemType
     * @param itemIds  itemIds which you want to query
     */
    public abstract List<SkuInfo> querySkuDetails(String itemType, List<String> itemIds);

    /**
     * 获取当前的购买记录
     */
    public abstract List<InAppPurchase> getPurchases();
}
