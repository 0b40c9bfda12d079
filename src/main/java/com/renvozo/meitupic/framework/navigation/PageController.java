/*
 * Declares the contract for a page controller: enable and disable, restoring state and clearing
 * its cache, attaching to an activity, fragment activity or pager, show and hide hooks, pause and
 * resume, playback time and duration callbacks, tab selection, and access to its backing Fragment
 * and visibility. Being an interface, it sets no call order; each implementation decides the
 * lifecycle.
 */
package com.renvozo.meitupic.framework.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renvozo.library.uxkit.widget.UnreadTextView;
import com.renvozo.mtcommunity.CommunityCallback;

/**
 * 页面控制器
 */
public interface PageController {
    public void enable();

    public void disable();

    public void restoreState(Bundle data);

    public void clearCache();

    public void reset();

    public void attachActivity(Activity activity);

    /**
     * NavigationMarker is an empty interface, so any object that implements it can be passed here
     * and to bindPager.
     */
    public void bindFragmentActivity(FragmentActivity fragmentActivity, NavigationMarker marker, CommunityCallback callback);

    public void onViewCreated(View rootView, Bundle savedInstanceState);

    /**
     * 绑定顶部的消息提示
     */
    public void setUnreadBadge(UnreadTextView tv);

    public void onPageShow();

    public void onPageHide();

    public void show();

    public void hide();

    public void pause();

    public void resume();

    public void refresh();

    public boolean isReady();

    public void destroy();

    public void bindPager(Object data, NavigationMarker marker, ViewPager pager);

    public void release();


    public void onTimeChanged(long time);

    public void onDurationChanged(long duration);
    public void onEnter();

    public void onExit();

    public void onTabSelected(int position);

    public Fragment getFragment();
    public boolean isVisible();
}
