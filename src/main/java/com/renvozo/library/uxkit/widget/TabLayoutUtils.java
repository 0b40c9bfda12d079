/*
 * Offers a static tab-configuration hook whose body is empty, so calls change nothing.
 */
package com.renvozo.library.uxkit.widget;

import android.support.design.widget.TabLayout;

public class TabLayoutUtils {
    /**
     * 空实现，不做任何处理
     */
    public static void configureTabs(TabLayout tabLayout, int tabMinWidthHooded, int tabMaxWidthHooded) {
    }
}
