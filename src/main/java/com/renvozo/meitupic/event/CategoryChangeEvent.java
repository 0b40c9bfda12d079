/*
 * Immutable notification holding one category id, set in the constructor and only read afterwards.
 */
package com.renvozo.meitupic.event;

/**
 * 分类数据（新素材计数）变化的通知
 */
public class CategoryChangeEvent {
    private final long categoryId;

    public CategoryChangeEvent(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getCategoryId() {
        return categoryId;
    }
}
