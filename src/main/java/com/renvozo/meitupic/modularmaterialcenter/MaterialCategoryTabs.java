/*
 * Drives a tab bar and a pager of material list fragments. After the base controller rebuilds the
 * tabs, refresh inflates one custom view per tab, keeps those views in tabViews by position and
 * recolors the titles so the selected tab gets the highlight color. Page changes, from selectPage
 * or from swiping, set each fragment's visible-in-pager flag, and selectPage also makes the chosen
 * fragment reload its data. setNewIndicator looks up a tab view by the fragment's index in
 * fragments, and tabViews is filled only by refresh. updateMaterialData hands one provider to
 * every fragment.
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
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity type must be both an Activity and a CentralController, though the constructor
 * itself accepts a plain Activity.
 */
public class MaterialCategoryTabs<ActivityAsCentralController extends Activity & CentralController> extends TabPagerController<ActivityAsCentralController, MaterialListFragment> {

    private Resources resources;
    /**
     * Custom tab views in tab order, rebuilt on every refresh; setNewIndicator indexes this list
     * with a fragment's position in fragments.
     */
    private final List<View> tabViews = new ArrayList<>();

    public MaterialCategoryTabs(Activity activity, FragmentManager fragmentManager) {
        // Passes the ids of the tab layout and the pager that sit inside the activity's layout.
        super(activity, fragmentManager, R.id.tl_tab, R.id.vp_content);
        resources = activity.getResources();
    }

    @Override
    protected void refresh() {
        // Runs first, because the loop below reads the tab count that the base leaves in
        // tabLayout.
        super.refresh();

        // Cleared so that a repeated refresh does not append stale views, which keeps index i
        // aligned with tab i.
        tabViews.clear();
        int tabCount = tabLayout.getTabCount();
        LayoutInflater li = getActivity().getLayoutInflater();
        final int titleTextColor = resources.getColor(R.color.meitu_material_center__top_bar_title_text);
        final int undownloadTextColor = resources.getColor(R.color.meitu_material_center__download_sticker_undownload_text);
        for (int i = 0; i < tabCount; i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Inflated with no parent; setCustomView below attaches it to the tab.
            View tabView = li.inflate(R.layout.meitu_material_center__tab, null);
            View redIndicator = tabView.findViewById(R.id.v_material_center_tab_new);
            TextView title = (TextView) tabView.findViewById(android.R.id.text1);
            // The red "new" dot starts hidden; setNewIndicator is what shows it.
            redIndicator.setVisibility(View.INVISIBLE);
            //初始化tab颜色
            if (i == 0) {
                // Tab 0 starts in the highlight color used for the selected tab, and every other
                // tab starts in the normal title color.
                title.setTextColor(undownloadTextColor);
            } else {
                title.setTextColor(titleTextColor);
            }
            tab.setCustomView(tabView);
            tabViews.add(tabView);
        }

        // 选中的tab文字颜色
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // Recoloring is posted to the layout's queue, so it runs after the current
                // selection callback returns.
                tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every tab is recolored on each selection, which is why onTabUnselected
                        // can stay empty.
                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            TabLayout.Tab t = tabLayout.getTabAt(i);
                            if (t == tab) {
                                TextView textView = (TextView) t.getCustomView().findViewById(android.R.id.text1);
                                textView.setTextColor(undownloadTextColor);
                            } else {
                                TextView textView = (TextView) t.getCustomView().findViewById(android.R.id.text1);
                                textView.setTextColor(titleTextColor);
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
        TabLayoutUtils.configureTabs(tabLayout, android.R.id.text1, DensityUtil.dip2px(1.0F));
    }

    /**
     * 显示子Module对应的MaterialCategoryFragment中新内容，
     */
    public void setNewIndicator(Fragment fragment, boolean need) {
        // indexOf gives -1 for a fragment not in the list, and the range check rejects it; for
        // example, the third fragment gives index 2, which toggles the dot in tabViews[2].
        int index = fragments.indexOf(fragment);
        int count = tabLayout.getTabCount();
        if (index >= 0 && index < count) {
            int visibility = need ? View.VISIBLE : View.INVISIBLE;
            View tab = tabViews.get(index);
            tab.findViewById(R.id.v_material_center_tab_new).setVisibility(visibility);
        }
    }

    public void updateMaterialData(CategoryEntityProvider categoryEntityProvider) {
        for (MaterialListFragment fragment : fragments) {
            fragment.setModuleData(categoryEntityProvider);
        }
    }

    @Override
    public void selectPage(int index) {
        // After the base switches the page, only the chosen fragment reloads its data, while every
        // fragment gets its visibility flag updated.
        super.selectPage(index);
        for (int i = 0; i < fragments.size(); i++) {
            if (i == index) {
                fragments.get(i).refreshData();
                fragments.get(i).setVisibleInPager(true);
            } else {
                fragments.get(i).setVisibleInPager(false);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // This is the swipe path: it only updates visibility flags and, unlike selectPage, does
        // not call refreshData.
        super.onPageSelected(position);
        for (int i = 0; i < fragments.size(); i++) {
            if (i == position) {
                fragments.get(i).setVisibleInPager(true);
            } else {
                fragments.get(i).setVisibleInPager(false);
            }
        }
    }

    public void releasePages() {
        if (fragments != null) {
            for (MaterialListFragment fragment : fragments) {
                if (fragment != null) {
                    // Each non-null fragment is put in its empty state; the fragments list itself
                    // is kept.
                    fragment.showEmptyState();
                }
            }
        }
    }

}
