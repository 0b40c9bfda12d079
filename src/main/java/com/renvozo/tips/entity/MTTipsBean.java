/*
 * A plain holder for a pushed tip's module, sub-module and category ids and its text. The fields
 * use snake_case names and the getters expose them in camelCase; ids that are never set read as 0.
 */
package com.renvozo.tips.entity;

/**
 * 推送下发的词条（"icon_tip"）：所属模块、子模块、分类及提示内容
 */
public class MTTipsBean {
    private long modular_id;
    private long sub_module_id;
    private long category_id;
    private String content;

    public long getModularId() {
        return modular_id;
    }

    public long getSubModuleId() {
        return sub_module_id;
    }

    public long getCategoryId() {
        return category_id;
    }

    public String getContent() {
        return content;
    }
}
