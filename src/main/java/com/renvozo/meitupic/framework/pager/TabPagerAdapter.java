package com.renvozo.meitupic.framework.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment tabs pager adapter
 */
public class TabPagerAdapter <FragmentPager extends Fragment> extends FragmentPagerAdapter {

    private List<String> titles;
    private List<FragmentPager> fragments;

    public TabPagerAdapter(FragmentManager fm, List<String> titles, List<FragmentPager> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
        // Null titles are replaced only here. updateData can set null again, which getPageTitle
        // handles.
        if (this.titles == null) {
            this.titles = new ArrayList<>();
        }
    }

    public void updateData(List<String> titles, List<FragmentPager> fragments) {
        this.titles = titles;
        this.fragments = fragments;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // A non-null titles list must be at least as long as fragments, or get throws
        // IndexOutOfBoundsException.
        return titles == null ? "" : titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null only while fragments is null. getCount is 0 then, so ViewPager asks for no
        // items.
        return fragments == null ? null : fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
