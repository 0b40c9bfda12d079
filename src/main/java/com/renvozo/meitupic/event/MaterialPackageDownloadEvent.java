/*
 * Immutable notification pairing one sub-category id with whether its batch download succeeded;
 * both values are fixed at construction and only read through the getters.
 */
package com.renvozo.meitupic.event;

/**
 * 素材包（子分类）批量下载结束的通知
 */
public class MaterialPackageDownloadEvent {
    private final long subCategoryId;
    private final boolean success;

    public MaterialPackageDownloadEvent(long subCategoryId, boolean success) {
        this.subCategoryId = subCategoryId;
        this.success = success;
    }

    public long getSubCategoryId() {
        return subCategoryId;
    }

    public boolean isSuccess() {
        return success;
    }
}
