/*
 * Immutable event; PayTask posts one with its own productId just before the purchase task
 * finishes.
 */
package com.renvozo.meitupic.framework.account.workflow.pay;

/**
 * 支付成功事件，携带已购买的商品 id
 */
public class PaySuccessEvent {
    private final String purchase;

    public PaySuccessEvent(String purchase) {
        this.purchase = purchase;
    }

    public String getPurchase() {
        return purchase;
    }
}
