/*
 * Holds per-material usage state on top of DownloadEntity's download state, keyed by MATERIAL_ID:
 * whether the material was used, a user order and a user dismissal. The getters read a null used
 * or dismissed value as false.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import android.support.annotation.Keep;

import com.renvozo.meitupic.annotation.ColumnInfo;
import com.renvozo.meitupic.annotation.MaterialType;

@MaterialType(version = 2, name = "MATERIAL_STATUS", alias = "MS")
@Keep
public class MaterialStatusEntity extends DownloadEntity {
    // 素材编号
    @ColumnInfo(name = "MATERIAL_ID", primaryKey = true)
    public Long id1;

    @ColumnInfo(name = COLUMN_USED_STATUS)
    private Boolean hasUsed;

    /**
     * When USER_ORDER is NULL the query reads Integer.MAX_VALUE, so materials without a user order
     * sort after those with one in an ascending sort.
     */
    @ColumnInfo(version = 4, name = COLUMN_USER_ORDER, defaultValue = "0", queryExpression = "IFNULL(MS.USER_ORDER,2147483647)")
    private Integer userOrder;

    @ColumnInfo(version = 4, name = COLUMN_USER_DISMISS, defaultValue = "0")
    private Boolean isUserDismiss;

    // 素材下载完成以后是否已经使用
    public static final String COLUMN_USED_STATUS = "USED_STATUS";
    // 用户自定义的排序
    public static final String COLUMN_USER_ORDER = "USER_ORDER";
    // 用户删除的素材
    public static final String COLUMN_USER_DISMISS = "USER_DISMISS";

    public boolean hasUsed() {
        return hasUsed == null ? false : hasUsed;
    }

    public void setHasUsed(boolean hasUsed) {
        this.hasUsed = hasUsed;
    }

    public boolean isUserDismiss() {
        return isUserDismiss == null ? false : isUserDismiss;
    }

    public void setUserDismiss(boolean isUserDismiss) {
        this.isUserDismiss = isUserDismiss;
    }
}
