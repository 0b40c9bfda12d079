/*
 * Recursively applies one motion-event splitting setting to a view group and every nested view
 * group in its tree.
 */
package com.renvozo.library.util.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * 视图树初始化.
 */
public class ViewUtils {

    /**
     * 对 viewGroup 及其所有子 ViewGroup 设置是否把多点触摸分发给不同子视图(false 时同一时刻只有一个子视图响应).
     */
    public static void initViewGroup(ViewGroup viewGroup, boolean splitMotionEvents) {
        if (viewGroup == null) {
            return;
        }
        viewGroup.setMotionEventSplittingEnabled(splitMotionEvents);
        // Only ViewGroup children recurse, since leaf views have no splitting setting.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                initViewGroup((ViewGroup) child, splitMotionEvents);
            }
        }
    }
}
