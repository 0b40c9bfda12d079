/*
 * Drives a TabLayout and ViewPager pair. The constructor finds both views, either under the given
 * root or through the controller's own lookup, swaps in a fixed-duration scroller, and builds an
 * adapter that starts with no pages. Pages arrive through setData, which calls refresh to give the
 * lists to the adapter, attach it on the first call or notify it after that, and keep every page
 * alive offscreen. The tab strip is shown only when there are at least minTabCount pages. As the
 * page change listener, it calls onDone, after a delay, on a selected page that implements
 * Callback.
 */
package com.renvozo.meitupic.framework.pager;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.library.uxkit.util.n.FixedDurationScroller;
import com.renvozo.res.R;
import com.renvozo.debugpanel.Callback;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Tab pager base {@link com.renvozo.library.uxkit.util.hud.AbsUIController}.
 */
public class TabPagerController<ActivityAsCentralController extends Activity & CentralController, FragmentPager extends Fragment>
        extends AbsUIController implements ViewPager.OnPageChangeListener {
    private static final String TAG = TabPagerController.class.getSimpleName();

    /**
     * Passed to the adapter, which uses it to add and reuse the page fragments.
     */
    private FragmentManager fragmentManager;
    private int tabLayoutId, viewPagerId;

    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    protected List<String> titles;
    protected List<FragmentPager> fragments;
    protected TabPagerAdapter<FragmentPager> pagerAdapter;
    /**
     * Stays null if the reflective lookup of the ViewPager's scroller field fails before the
     * scroller is built.
     */
    private FixedDurationScroller scroller;
    /**
     * 确定最少数量为多少个才显示Tabs
     */
    private int minTabCount = 2;

    /**
     * With no root view, both views are looked up through the controller itself.
     */
    public TabPagerController(Activity controllerContext, FragmentManager fragmentManager, @IdRes int tabLayoutId, @IdRes int viewPagerId) {
        this(controllerContext, fragmentManager, tabLayoutId, viewPagerId, null);
    }

    public TabPagerController(Activity controllerContext, FragmentManager fragmentManager, @IdRes int tabLayoutId, @IdRes int viewPagerId, View root) {
        super(controllerContext);
        this.fragmentManager = fragmentManager;
        this.tabLayoutId = tabLayoutId;
        this.viewPagerId = viewPagerId;
        // bindViews reads tabLayoutId and viewPagerId, so they must be assigned before it runs.
        bindViews(root);
    }

    private void bindViews(View root) {
        if (root != null) {
            tabLayout = (TabLayout) root.findViewById(tabLayoutId);
        } else {
            tabLayout = (TabLayout) findViewById(tabLayoutId);
        }

        // setElevation exists only from Lollipop onward, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tabLayout.setElevation(getActivity().getResources().getDimensionPixelOffset(R.dimen.top_bar_evaluation));
        }

        if (root != null) {
            viewPager = (ViewPager) root.findViewById(viewPagerId);
        } else {
            viewPager = (ViewPager) findViewById(viewPagerId);
        }

        // 通过反射替换 ViewPager 的 Scroller，由 {@link FixedDurationScroller} 控制切换速度
        try {
            // Reaches the ViewPager's private mScroller field. If the lookup or the write throws,
            // the error is logged and the pager keeps its own scroller, so page changes still work
            // at their default speed.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scroller = new FixedDurationScroller(getSecureContextForUI(), new DecelerateInterpolator());
            scrollerField.set(viewPager, scroller);
        } catch (Exception ex) {
            Debug.logThrowable(TAG, ex);
        }

        viewPager.addOnPageChangeListener(this);
        // This starting limit is replaced by the page count on each refresh.
        viewPager.setOffscreenPageLimit(3);

        // titles and fragments are still null here, so the adapter starts with an empty title list
        // and zero pages. setData supplies the real lists.
        pagerAdapter = new TabPagerAdapter<>(fragmentManager, titles, fragments);
        // Linking now, before any adapter is set, lets the tab strip follow the adapter once
        // refresh attaches it.
        tabLayout.setupWithViewPager(viewPager);
        // With fragments still null, this hides the tab strip until data arrives.
        if (shouldShowTabs()) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * titles needs at least as many entries as fragments, because the adapter reads
     * titles.get(position) for each page position.
     */
    public void setData(List<String> titles, List<FragmentPager> fragments) {
        this.titles = titles;
        this.fragments = fragments;

        refresh();
    }

    protected void refresh() {
        pagerAdapter.updateData(titles, fragments);
        // The adapter is attached only on the first call. Later calls notify it, and its
        // getItemPosition then drops removed pages and moves shifted ones.
        if(viewPager.getAdapter() == null){
            viewPager.setAdapter(pagerAdapter);
        }else{
            pagerAdapter.notifyDataSetChanged();
        }
        // Keeps every page offscreen so that no page fragment is torn down while swiping. With 5
        // pages the limit becomes 5.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        if (shouldShowTabs()) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示Tab
     */
    public boolean shouldShowTabs() {
        // Example: one fragment gives a size of 1, which is below 2, so the tabs are hidden. Null
        // fragments also hide them.
        return fragments != null && fragments.size() >= minTabCount;
    }

    public void selectPage(int pos) {
        viewPager.setCurrentItem(pos);
    }

    public FragmentPager getCurrentFragment() {
        final int currentPage = viewPager.getCurrentItem();
        // The bounds check covers an empty adapter, where the current item is 0 but the count is
        // also 0.
        if (pagerAdapter != null && currentPage >= 0 && currentPage < pagerAdapter.getCount()) {
            return (FragmentPager) pagerAdapter.getItem(currentPage);
        } else {
            return null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        // getItem reads straight from the fragments list held by the adapter.
        final Fragment fragment = pagerAdapter.getItem(position);
        if (fragment instanceof Callback) {
            // onDone is posted on the pager with a 500 ms delay, so it runs after the selection
            // has been handled rather than inside this callback.
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((Callback) fragment).onDone();
                }
            }, 500);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public Object getInstantiatedItem(int position) {
        if (pagerAdapter != null && viewPager != null) {
            try {
                // Returns the fragment the adapter holds for this position. Returns null when the
                // adapter or pager is missing or the call throws.
                return pagerAdapter.instantiateItem(viewPager, position);
            } catch (Exception e) {
                Debug.printThrowable(e);
            }
        }

        return null;
    }

    /**
     * Get the current fragments
     */
    public List<FragmentPager> getFragments() {
        // This is the same list that was passed to setData, not a copy.
        return fragments;
    }

}
