/*
 * Carries one redirect request as public mutable fields: the raw protocol string, module and
 * category ids, optional material ids and extra parameters. RedirectMaterialControl reads it to
 * decide what to look up and download.
 */
package com.renvozo.meitupic.materialcenter.core.redirect;

import java.util.Arrays;

/**
 * 跳转信息
 */
public class RedirectInfo
{
    public String protocol; // 协议
	public long moduleId; // 跳转模块
	public long subModuleId; // 二级模块id
    public long categoryId; //类别id
    public long subCategoryId;// 二级类别id
    public long[] materialIds;// 素材id
    public String statisticsParam; // 统计的参数
    public String query;

    @Override
    public String toString()
    {
        // Arrays.toString prints "null" when materialIds is null, so a request without ids still
        // formats.
        return "RedirectInfo{" +
                "protocol='" + protocol + '\'' +
                ", modularId=" + moduleId +
                ", subModuleId=" + subModuleId +
                ", categoryId=" + categoryId +
                ", subCategoryId=" + subCategoryId +
                ", materialIds=" + Arrays.toString(materialIds) +
                ", statisticsParam='" + statisticsParam + '\'' +
                ", query='" + query + '\'' +
                '}';
    }
}
