/*
 * Adds custom tab views to the tab pager controller. After each base refresh it inflates one view
 * per tab, hides that view's new marker, colors the first tab as selected, and installs a listener
 * that recolors every tab once a selection happens. The colors come from the Resources captured in
 * the constructor.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.app.Activity;
import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.library.uxkit.widget.TabLayoutUtils;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.meitupic.framework.pager.TabPagerController;

import java.util.ArrayList;
import java.util.List;

public class MaterialCenterTabPresenter<ActivityAsCentralController extends Activity & CentralController>
        extends TabPagerController<ActivityAsCentralController, Fragment> {

    private Resources resources;
    private final List<View> tabViews = new ArrayList<>();


    public MaterialCenterTabPresenter(Activity activity, FragmentManager fragmentManager) {
        // Passes the tab layout and view pager ids to the base controller.
        super(activity, fragmentManager, R.id.tl_tab, R.id.vp_content);
        resources = activity.getResources();

    }

    @Override
    protected void refresh() {
        super.refresh();
        // Cleared so that views from an earlier refresh are not kept once new views replace them.
        tabViews.clear();

        // Read after super.refresh, so the count matches the tabs the base has just set up.
        final int count = tabLayout.getTabCount();
        LayoutInflater inflater = getActivity().getLayoutInflater();


        final int normal  =
                resources.getColor(R.color.meitu_material_center__top_bar_title_text);
        final int selected =
                resources.getColor(R.color.meitu_material_center__top_bar_title_text);
        tabLayout.setSelectedTabIndicatorColor(selected);
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Inflated without a parent; setCustomView attaches it to the tab.
            final View contentView = inflater.inflate(R.layout.meitu_material_center__tab,null);
            final View newlyAdded = contentView.findViewById(R.id.v_material_center_tab_new);
            TextView textView = (TextView) contentView.findViewById(android.R.id.text1);
            // INVISIBLE hides the marker but keeps its space in the layout.
            newlyAdded.setVisibility(View.INVISIBLE);
            // Only tab 0 starts with the selected color.
            if (i == 0) {
                textView.setTextColor(selected);
            } else {
                textView.setTextColor(normal);
            }
            tab.setCustomView(contentView);
            tabViews.add(contentView);
        }
        // Replaces the selection listener from any earlier refresh instead of adding another.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // Posted so the recolor runs later through the tab layout's message queue. Every
                // tab is visited, so the previous selection is reset without relying on
                // onTabUnselected.
                tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            TabLayout.Tab current = tabLayout.getTabAt(i);
                            if (current == tab) {
                                // getCustomView is non-null here because refresh gave every tab a
                                // custom view.
                                TextView textView = (TextView)current.getCustomView().findViewById(android.R.id.text1);
                                textView.setTextColor(selected);
                            } else {
                                 TextView textView = (TextView)current.getCustomView().findViewById(android.R.id.text1);
                                textView.setTextColor(normal);
                            }
                        }
                    }
                });
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Applied after the custom views are in place, using 1 dp converted to pixels.
        TabLayoutUtils.configureTabs(tabLayout, android.R.id.text1, DensityUtil.dip2px(1f));
    }


}
