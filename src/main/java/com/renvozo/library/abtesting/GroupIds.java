package com.renvozo.library.abtesting;

/**
 * AB测试组ID
 */
public interface GroupIds {

    /**
     * 测试环境下使用的组id
     */
    int getPrimaryId();

    /**
     * 正式环境下使用的组id
     */
    int getSecondaryId();
}
