package com.renvozo.meitupic.framework.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment tabs pager adapter
 */
public class TabPagerAdapter <FragmentPager extends Fragment> extends FragmentPagerAdapter {

    private List<String> titles;
    private List<FragmentPager> fragments;
    private final Map<Fragment, Long> itemIds = new IdentityHashMap<>();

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

    @Override
    public long getItemId(int position) {
        // A page keeps the position it was first shown at as its id, so a page the fragment
        // manager restored is found again by position. Another page later put at a taken position
        // gets an id of its own, so the old page is not shown in its place.
        Fragment fragment = getItem(position);
        if (fragment == null) {
            return position;
        }
        Long id = itemIds.get(fragment);
        if (id == null) {
            id = itemIds.containsValue((long) position) ? -1L - itemIds.size() : position;
            itemIds.put(fragment, id);
        }
        return id;
    }

    @Override
    public int getItemPosition(Object object) {
        // A page no longer in the list is dropped; one that moved is shown at its new position.
        int position = fragments == null ? -1 : fragments.indexOf(object);
        return position < 0 ? POSITION_NONE : position;
    }
}
