/*
 * The contract for a view that a tips controller binds to itself through bindController.
 */
package com.renvozo.tips.view;

import com.renvozo.tips.controller.AbstractTipsController;

/**
 * 与气泡透明度绑定的动画view，由控制器绑定
 */
public interface TipsHoverView {
    void bindController(AbstractTipsController controller);
}
