/*
 * Controller for sub-module tips, keyed by the current tip's sub-module id, with the bubble at
 * half the anchor's width and 30% of its height. Unlike the category and module controllers, it
 * starts not dismissed, so show() can display the bubble at once. A click on the anchor dismisses
 * the tip. putCategoryExtra passes the tip's category id on to the next screen through an Intent.
 */
package com.renvozo.tips.controller;

import android.content.Intent;
import android.view.ViewGroup;

import com.renvozo.tips.entity.MTTipsTable;
import com.renvozo.tips.util.TipsManager;

/**
 * 子模块词条控制器
 */
public class SubModuleTipsController extends AbstractTipsController {
    public SubModuleTipsController(ViewGroup container, MTTipsTable[] tips) {
        super(container, tips);
    }

    @Override
    protected long getTipId() {
        return TipsManager.getCurrentTips() != null ? TipsManager.getCurrentTips().getSubModuleId() : 0L;
    }

    @Override
    protected float[] getOffsetRatio() {
        return new float[]{0.5f, 0.3f};
    }

    @Override
    protected boolean shouldDismissOnClick() {
        return true;
    }

    @Override
    protected boolean isClamp() {
        return false;
    }

    @Override
    protected boolean shouldUpdateLocation() {
        return true;
    }

    /**
     * 点击的view为当前词条的锚点view时，向intent写入当前词条的分类ID
     * @param viewId 点击的view的ID
     * @param intent 跳转的意图
     */
    public void putCategoryExtra(int viewId, Intent intent) {
        // Stays 0 when no table matches the current tip id; the comparison below then succeeds
        // only for a view id of 0.
        int autoBeautyViewId = 0;
        if (tables != null) {
            long tipId = getTipId();
            // When several tables match, the last one wins, the same rule findViews uses.
            for (MTTipsTable table : tables) {
                if (table.getId() == tipId) {
                    autoBeautyViewId = table.getViewId();
                }
            }
            // The extra is written only when the clicked view is the tip's anchor and the current
            // tip has a non-zero category id.
            if (viewId == autoBeautyViewId &&
                    TipsManager.getCurrentTips() != null && TipsManager.getCurrentTips().getCategoryId() != 0L) {
                intent.putExtra("extra_function_on_category_id",
                        TipsManager.getCurrentTips().getCategoryId());
            }
        }
    }
}
