/*
 * Runs on the container's message queue after postShow and either builds the bubble for the first
 * time or re-shows an existing one. A freshly built bubble goes through showTips, which copies
 * alpha and plays the entry animation. An existing one is only made visible. Both paths bind a
 * TipsHoverView anim view to the controller.
 */
package com.renvozo.tips.controller;

import com.renvozo.tips.TipsView;
import com.renvozo.tips.util.TipsManager;
import com.renvozo.tips.view.TipsHoverView;

final class ShowTipsRunnable implements Runnable {
    private final AbstractTipsController controller;

    private ShowTipsRunnable(AbstractTipsController controller) {
        this.controller = controller;
    }

    public static Runnable create(AbstractTipsController controller) {
        return new ShowTipsRunnable(controller);
    }

    @Override
    public void run() {
        boolean isCreated = false;

        // Creation happens only when no bubble exists, either on first show or after the type 3
        // event cleared the references.
        if (controller.tipsView == null) {
            isCreated = true;
            controller.findViews();
            // 找不到视图时暂不创建
            if (controller.animView == null || controller.anchorView == null) {
                return;
            }
            // Options come from the controller's overridable hooks, and the text comes from
            // TipsManager's current tip.
            controller.tipsView = new TipsView.Builder(controller.container)
                    .setLocation((controller.anchorLocation == null) ? controller.getAnchorLocation() : controller.anchorLocation)
                    .setAnimType(controller.getAnimType())
                    .setAlignRight(controller.isAlignRight())
                    .setClamp(controller.isClamp())
                    .build(TipsManager.getCurrentTips().getContent());
        }

        if (controller.tipsView != null) {
            // Only a TipsHoverView anim view is bound to the controller; other view types are left
            // alone.
            if (controller.animView != null && controller.animView instanceof TipsHoverView) {
                TipsHoverView hoverImageView = (TipsHoverView) controller.animView;
                hoverImageView.bindController(controller);
            }
            // A new bubble gets the alpha copy and the entry animation, while an existing one is
            // only made visible again.
            if (isCreated) {
                controller.showTips();
            } else {
                controller.displayTips(controller.tipsView);
            }
        }
    }
}
