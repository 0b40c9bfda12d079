/*
 * Pager adapter that serves fragments and tab titles from two parallel lists, which setData
 * replaces together.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TitledFragmentPagerAdapter<FragmentPager extends Fragment> extends FragmentStatePagerAdapter {
    private List<String> titles;
    private List<FragmentPager> fragments;

    public TitledFragmentPagerAdapter(FragmentManager fm, List<String> titles, List<FragmentPager> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
        // Only the constructor substitutes an empty list; setData may store null, which
        // getPageTitle maps to an empty title.
        if (this.titles == null) {
            this.titles = new ArrayList<>();
        }
    }

    public void setData(List<String> titles, List<FragmentPager> fragments) {
        this.titles = titles;
        this.fragments = fragments;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        if (titles == null) {
            return "";
        } else {
            // titles needs an entry for every position the pager asks for.
            return titles.get(position);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so lists
        // passed to setData take effect.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments == null ? null : fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Parcelable saveState() {
        // No saved state is returned, so pages are not restored from it.
        return null;
    }
}
