/*
 * The contract for an anchor view that is handed the tips controller it reports to.
 */
package com.renvozo.tips.anchor;

import com.renvozo.tips.controller.AbstractTipsController;

/**
 * 锚点view：位置、透明度及可见性变化时通知词条控制器
 */
public interface TipsAnchor {
    void setTipsController(AbstractTipsController controller);
}
