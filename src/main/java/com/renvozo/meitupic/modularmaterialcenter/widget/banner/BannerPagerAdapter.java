/*
 * destroyItem detaches a page view and queues it. instantiateItem passes the oldest queued view to
 * the abstract three-argument instantiateItem, or null when the queue is empty, and then attaches
 * whatever view that returns.
 */
package com.renvozo.meitupic.modularmaterialcenter.widget.banner;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * 复用页面 View 的 PagerAdapter：移除的页面放回缓存，下次 instantiateItem 传入重新绑定。
 */
public abstract class BannerPagerAdapter extends PagerAdapter {

    private final LinkedList<View> recycledViews = new LinkedList<>();

    /**
     * @param view 可复用的旧页面，没有时为 null
     */
    public abstract View instantiateItem(int position, View view, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = instantiateItem(position, recycledViews.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, because instantiateItem returns the view itself as
        // the page object.
        return view == object;
    }
}
