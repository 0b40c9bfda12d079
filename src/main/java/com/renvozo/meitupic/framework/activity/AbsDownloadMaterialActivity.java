/*
 * Opens the module a redirect names, taking its category and material ids along. Both public entry
 * points forward to apply, which hands the redirect's ids to ModuleBridge.applyMaterialByIds,
 * adding whether any material ids exist and whether to start the module.
 */
package com.renvozo.meitupic.framework.activity;

import android.app.Activity;

import com.renvozo.meitupic.bridge.ModuleBridge;
import com.renvozo.meitupic.materialcenter.core.redirect.RedirectInfo;

/**
 * 素材跳转：按跳转信息打开对应模块（美化、美容、拼图、相机）并带上分类与素材，
 * 有素材时进入模块后先校验（下载）素材。
 */
public abstract class AbsDownloadMaterialActivity extends AbsWebviewH5Activity {

    /** 本界面收到跳转时：把跳转信息作为结果交回启动本界面的模块 */
    public void handleRedirect(RedirectInfo redirectInfo) {
        apply(this, redirectInfo, false);
    }

    /** startModule 为 true 时启动模块（先选图）；为 false 时把跳转信息作为结果交回并关闭 activity */
    public static void launchForRedirect(Activity activity, RedirectInfo redirectInfo, boolean startModule) {
        apply(activity, redirectInfo, startModule);
    }

    private static void apply(Activity activity, RedirectInfo info, boolean startModule) {
        // A null or empty id array gives false, e.g. an array of length 0, so no material is
        // checked when the module opens.
        boolean hasMaterials = info.materialIds != null && info.materialIds.length > 0;
        ModuleBridge.applyMaterialByIds(activity, null, info.moduleId, info.subModuleId, info.categoryId,
                info.subCategoryId, info.materialIds, hasMaterials, startModule);
    }
}
