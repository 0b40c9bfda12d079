/*
 * Controller for module tips, keyed by the current tip's modular id. It starts dismissed until
 * resetAndShow is called. Its offsets and clamping depend on AppConfig.isCommunityEnabled() and on
 * module ids 15 and 12. Clicks never dismiss the tip.
 */
package com.renvozo.tips.controller;

import android.view.ViewGroup;

import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.tips.entity.MTTipsTable;
import com.renvozo.tips.util.TipsManager;

/**
 * 模块词条控制器
 */
public class ModularTipsController extends AbstractTipsController {

    public ModularTipsController(ViewGroup container, MTTipsTable[] tips) {
        super(container, tips, true);
    }

    @Override
    protected long getTipId() {
        return TipsManager.getCurrentTips() != null ? TipsManager.getCurrentTips().getModularId() : 0L;
    }

    @Override
    protected float[] getOffsetRatio() {
        // Example: with community enabled and module 15 on an anchor 200 wide and 100 high, the
        // bubble point is 100 px right and 23 px down from the anchor's top-left corner.
        if (AppConfig.isCommunityEnabled()) {
            if (getTipId() == 15L) {
                return new float[]{0.5f, 0.23f};
            }
            return new float[]{0.66f, 0.16f};
        }
        if (getTipId() == 15L) {
            return new float[]{0.5f, 0.17f};
        }
        return new float[]{0.65f, 0.18f};
    }

    @Override
    protected boolean shouldDismissOnClick() {
        return false;
    }

    @Override
    protected boolean isClamp() {
        // Edge clamping applies only to module 12, and only when community is enabled.
        return AppConfig.isCommunityEnabled() && getTipId() == 12L;
    }

    @Override
    protected boolean shouldUpdateLocation() {
        // Module 15 keeps its first position; refreshLocation does not move it.
        return TipsManager.getCurrentTips().getModularId() != 15L;
    }

}
