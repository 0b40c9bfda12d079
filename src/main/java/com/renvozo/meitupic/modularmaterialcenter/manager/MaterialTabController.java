/*
 * Drives the material center's tab strip and view pager. After the base refresh, it gives every
 * tab a custom title view, hides its new-item marker, and colours titles so the selected tab
 * stands out. Title colours are set first in refresh, where tab 0 is treated as selected, and
 * afterwards by a selection listener that recolours every title. selectPage and onPageSelected
 * enable the fragment at the chosen index and disable all others, and dispatchMaterialData pushes
 * one provider to every fragment.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.app.Activity;
import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.library.uxkit.widget.TabLayoutUtils;
import com.renvozo.meitupic.framework.pager.TabPagerController;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;
import com.renvozo.meitupic.modularmaterialcenter.R;

import java.util.List;

public class MaterialTabController<ActivityAsCentralController extends Activity & CentralController> extends TabPagerController<ActivityAsCentralController, BaseCategoryFragment> {
    private Resources resources ;

    public MaterialTabController(Activity activity, FragmentManager fragmentManager) {
        super(activity, fragmentManager, R.id.tl_tab, R.id.vp_content);
        resources = activity.getResources();
    }

    @Override
    protected void refresh() {
        super.refresh();
        // The tab count is read after super.refresh, so it reflects the tabs left by that call.
        int tabCount = tabLayout.getTabCount();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final int titleNormalColor = resources.getColor(R.color.meitu_material_center__top_bar_title_text);
        final int titleSelectedColor = resources.getColor(R.color.meitu_material_center__download_sticker_undownload_text);

        for (int i = 0; i < tabCount; ++i) {
            TabLayout.Tab tl = tabLayout.getTabAt(i);
            // A new custom view is inflated for each tab, replacing any view set by an earlier
            // refresh.
            View customView = inflater.inflate(R.layout.meitu_material_center__tab, null);
            final View v = customView.findViewById(R.id.v_material_center_tab_new);
            TextView title = (TextView) customView.findViewById(android.R.id.text1);
            v.setVisibility(View.INVISIBLE);

            // Initial colouring marks tab 0 as selected; later selections are recoloured by the
            // listener below.
            if (i == 0) {
                title.setTextColor(titleSelectedColor);
            } else {
                title.setTextColor(titleNormalColor);
            }

            tl.setCustomView(customView);
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // Posted to the tab layout's queue, so recolouring runs after the current
                // selection handling. It walks every tab and colours only the chosen one as
                // selected.
                tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int k = 0; k < tabLayout.getTabCount(); ++k) {
                            TabLayout.Tab tabAt = tabLayout.getTabAt(k);
                            if (tabAt == tab) {
                                TextView title = (TextView) tabAt.getCustomView().findViewById(android.R.id.text1);
                                title.setTextColor(titleSelectedColor);
                            } else {
                                TextView title = (TextView) tabAt.getCustomView().findViewById(android.R.id.text1);
                                title.setTextColor(titleNormalColor);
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

        // Tab styling runs last, once the custom title views are in place.
        TabLayoutUtils.configureTabs(tabLayout, android.R.id.text1, DensityUtil.dip2px(1.0F));
    }

    public void dispatchMaterialData(CategoryEntityProvider provider) {
        List<BaseCategoryFragment> fragments = getFragments();
        for (BaseCategoryFragment f : fragments) {
            f.onEntityChanged(provider);
        }
    }

    @Override
    public void selectPage(int index) {
        // A programmatic selection enables only the fragment at index, the same rule
        // onPageSelected applies.
        super.selectPage(index);
        for (int i = 0; i < fragments.size(); ++i) {
            if (i == index) {
                fragments.get(i).setEnabled(true);
            } else {
                fragments.get(i).setEnabled(false);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        for (int i = 0; i < fragments.size(); ++i) {
            if (i == position) {
                fragments.get(i).setEnabled(true);
            } else {
                fragments.get(i).setEnabled(false);
            }
        }
    }
}
