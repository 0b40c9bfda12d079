/*
 * Plain holder for one server package, with getters only; GooglePlayProductsTask reads current,
 * normal and origin, in that order, as the product ids to query.
 */
package com.renvozo.meitupic.framework.account.workflow.bean;

/**
 * 服务端会员套餐：套餐类型、是否推荐，及对应的三个 Google Play 商品（当前价、原价、划线价）
 */
public class MemberPackageData {
    private int type;
    private int recommend;
    private String current;
    private String normal;
    private String origin;

    public int getType() {
        return type;
    }

    public int getRecommend() {
        return recommend;
    }

    public String getCurrent() {
        return current;
    }

    public String getNormal() {
        return normal;
    }

    public String getOrigin() {
        return origin;
    }
}
