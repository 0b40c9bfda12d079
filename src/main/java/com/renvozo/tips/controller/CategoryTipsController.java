/*
 * Controller for category tips. The anchor is looked up by the current tip's category id, and the
 * bubble sits at half the anchor's width and 40% of its height. It starts dismissed, so show()
 * only broadcasts the hide event until resetAndShow is called. A click on the anchor dismisses the
 * current tip through TipsManager.
 */
package com.renvozo.tips.controller;

import android.view.ViewGroup;

import com.renvozo.tips.entity.MTTipsTable;
import com.renvozo.tips.util.TipsManager;

/**
 * 分类词条控制器
 */
public class CategoryTipsController extends AbstractTipsController {

    public CategoryTipsController(ViewGroup container, MTTipsTable[] tips) {
        super(container, tips, true);
    }

    @Override
    public long getTipId() {
        return TipsManager.getCurrentTips() != null ? TipsManager.getCurrentTips().getCategoryId() : 0L;
    }

    @Override
    protected boolean isAlignRight() {
        // Category id 2002 flips the bubble to the left-arrow style, where x marks its right edge;
        // all other ids keep the base default.
        return getTipId() != 2002L && super.isAlignRight();
    }

    @Override
    protected float[] getOffsetRatio() {
        return new float[]{0.5f, 0.4f};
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
}
