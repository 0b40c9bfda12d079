/*
 * Backs the feedback view pager with one or two chat pages. Position 0 is a FeedbackAlertFragment
 * and position 1 a FeedbackMeiyinFragment, each created on first request and then reused.
 */
package com.renvozo.feedback.feedback;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renvozo.feedback.feedback.util.TimeFormatter;

/**
 * 反馈页面适配器
 */
public class FeedbackPagerAdapter extends FragmentPagerAdapter {

    private FeedbackAlertFragment welcomeFragment;
    private FeedbackMeiyinFragment meiyinFragment;
    private int pageCount = 1;

    @Override
    public Fragment getItem(int position) {
        return getPageFragment(position);
    }

    public FeedbackPagerAdapter(FragmentManager fm) {
        super(fm);
        // The count is read only once, so a later change in TimeFormatter.isFeedbackAvailable does
        // not alter this adapter's page count.
        pageCount = TimeFormatter.isFeedbackAvailable() ? 2 : 1;
    }

    /**
     * Positions other than 0 and 1 return null.
     */
    public ChatFragment getPageFragment(int position) {
        ChatFragment pageFragment = null;

        if (position == 0) {
            if (welcomeFragment == null)
                welcomeFragment = new FeedbackAlertFragment();
            pageFragment = welcomeFragment;
        } else if (position == 1) {
            if (meiyinFragment == null)
                meiyinFragment = new FeedbackMeiyinFragment();
            pageFragment = meiyinFragment;
        }

        return pageFragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

}
