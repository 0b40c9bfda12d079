/*
 * Hosts the home screen's ViewPager. Page 0 is a MainHomeFragment, and page 1 is the fragment of
 * the CommunityHomePage that CommunityBridge supplies in onCreate; without that module the pager
 * has one page and the world tab is hidden. Lifecycle calls, page changes, clicks and incoming
 * intents are forwarded to the module. A HomeIconAnimator receives scroll offsets and tab changes
 * to drive the header icons. The redirectPending flag marks page switches started by taps or
 * intents, so onPageSelected can skip swipe analytics. The status bar is light on page 0 and dark
 * on the other pages.
 */
package com.renvozo.mtxx;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.uxkit.util.statusbar.StatusBarHelper;
import com.renvozo.library.uxkit.widget.UnreadTextView;
import com.renvozo.meitupic.bridge.CommunityBridge;
import com.renvozo.meitupic.bridge.ModuleBridge;
import com.renvozo.meitupic.framework.analytics.FacebookEventLogger;
import com.renvozo.meitupic.framework.module.CommunityHomePage;
import com.renvozo.meitupic.framework.navigation.NavigationMarker;
import com.renvozo.meitupic.framework.navigation.IntentLauncher;
import com.renvozo.mtxx.analytics.ActivityPageTracker;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.pushagent.helper.HomeIconStore;
import com.renvozo.analytics.EventReporter;
import com.renvozo.util.TransitionUtil;
import com.renvozo.view.web.share.ShareIdHolder;
import com.mt.mtxx.mtxx.R;

public class HomeFragment extends BaseFragment implements View.OnClickListener, NavigationMarker, HomeIntentHandler {

    public static final String CLASS_NAME = HomeFragment.class.getName();

    private static boolean isFirstEntry = true;
    private ImageView cameraIcon;
    private RelativeLayout selfLayout;
    private RelativeLayout worldLayout;
    private ViewPager viewPager;
    /**
     * Null when CommunityBridge returns no module, in which case the pager holds only page 0.
     */
    private CommunityHomePage homeModule;

    /**
     * Captured in the adapter's instantiateItem for position 0, so it stays null until the pager
     * has created or restored that page; code that needs it checks for null.
     */
    private
    @Nullable
    MainHomeFragment mainHomeFragment;

    /**
     * Set just before a page switch started by a tap or an intent; onPageSelected reads it to
     * decide whether swipe-entry events fire and resets it to false after each selection.
     */
    private boolean redirectPending = false;
    /**
     * Created with the fragment, so it already exists when onCreate hands it to the module and
     * when onViewCreated binds it to views.
     */
    private HomeIconAnimator scrollHelper = new HomeIconAnimator();
    /**
     * True when onCreate received a saved state; initViewPager uses it to re-apply the dark status
     * bar after a restore.
     */
    private boolean hasSavedState = false;

    /**
     * Looked up only when the module exists, then handed to the module as its unread badge.
     */
    @Nullable
    private UnreadTextView userCenterUnread;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasSavedState = savedInstanceState != null;
        homeModule = (CommunityHomePage) CommunityBridge.newCommunityHomePage();
        // When the bridge returns a module, the module restores its own state from the same bundle
        // and is bound to the activity, this fragment and the icon animator.
        if (homeModule != null) {
            homeModule.restoreState(savedInstanceState);
            homeModule.bindFragmentActivity(getActivity(), this, scrollHelper);
        }
        // Runs even when homeModule is null, so in that case the animator receives null as its
        // data callback.
        scrollHelper.setHomeDataCallback(homeModule);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (homeModule != null) {
            homeModule.resume();
        }
        if (scrollHelper != null) {
            scrollHelper.onResume();
        }
        // Reports the mapped tab index; this needs viewPager, which onViewCreated sets before any
        // resume.
        ActivityPageTracker.selectTab(getCurrentPageIndex());
    }

    /**
     * Maps the pager position to the tab index sent to ActivityPageTracker. Position 2 stays 2
     * when the module says its default tab is shown and becomes 3 otherwise; positions 0 and 1
     * pass through unchanged. Example: position 2 with isDefaultTab false reports 3.
     */
    private int getCurrentPageIndex() {
        int pageIndex = viewPager.getCurrentItem();
        return pageIndex == 2 ? (homeModule.isDefaultTab() ? pageIndex : 3) : pageIndex;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (homeModule != null) {
            homeModule.destroy();
        }
        if (scrollHelper != null) {
            scrollHelper.onDestroy();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meitu_app__fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (homeModule != null) {
            userCenterUnread = (UnreadTextView) view.findViewById(R.id.utv_user_center_unread);
            homeModule.setUnreadBadge(userCenterUnread);
        }
        // The animator is bound to the views and given pageActionListener before the pager exists,
        // so it is ready for the first scroll callbacks.
        scrollHelper.bindViews(view);
        scrollHelper.setIconListener(pageActionListener);
        cameraIcon = (ImageView) view.findViewById(R.id.lottie_camera);
        selfLayout = (RelativeLayout) view.findViewById(R.id.rl_self);
        worldLayout = (RelativeLayout) view.findViewById(R.id.rl_world);

        if (homeModule == null) {
            // Without the module there is no page 1, so its tab button is hidden.
            worldLayout.setVisibility(View.GONE);
        }
        // The pager and its adapter are set up before the module's onViewCreated runs.
        initViewPager(view);
        if (homeModule != null) {
            homeModule.onViewCreated(view, savedInstanceState);
        }
        loadCameraIcon(view);
        // Pads the top bar container for the status bar.
        StatusBarHelper.fitTopBar((ViewGroup) view.findViewById(R.id.comment_container));
    }

    private void loadCameraIcon(View parent) {
        // Loads the remote camera icon only while the network is available; otherwise the image
        // from the layout stays. The placeholder shows while the icon loads.
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            ImageLoader.with(this).load(HomeIconStore.getIcon(16)).withDefaults().placeholder(R.drawable.meitu_app__community_icon_home_camera).into((ImageView) parent.findViewById(R.id.lottie_camera));
        }
    }

    private void initViewPager(View parent) {
        viewPager = (ViewPager) parent.findViewById(R.id.rootPager);
        // The child fragment manager keeps the page fragments owned by this fragment and lets
        // FragmentPagerAdapter find them again after a restore.
        viewPager.setAdapter(new HomePagerAdapter(getChildFragmentManager()));
        viewPager.setCurrentItem(0);
        // A limit of 2 keeps every page of this pager, which has at most two pages, alive once
        // created.
        viewPager.setOffscreenPageLimit(2);
        // 需要重新设置一下状态栏
        if (hasSavedState) {
            // The idle handler runs after the main queue has drained, when the restored pager
            // reports its real current item.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    if (viewPager.getCurrentItem() == 1) {
                        if (getActivity() != null) {
                            if (getActivity().getWindow() != null) {
                                StatusBarHelper.applyDarkStatusBar(getActivity().getWindow());
                            }
                        }
                    }
                    // Returning false removes the handler, so it runs once.
                    return false;
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // Idle means a drag or settle has finished. The animator leaves scroll mode, the
                // tab is reported, icons are deselected on page 0, and the status bar is set for
                // the page now shown.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    scrollHelper.setScrolling(false);
                    ActivityPageTracker.selectTab(getCurrentPageIndex());
                    if (viewPager.getCurrentItem() == 0) {
                        scrollHelper.setSelected(false);
                    }
                    scrollHelper.setCurrentTab(viewPager.getCurrentItem());

                    if (viewPager.getCurrentItem() == 0) {
                        StatusBarHelper.applyLightStatusBar(getActivity().getWindow());
                    } else {
                        StatusBarHelper.applyDarkStatusBar(getActivity().getWindow());
                    }
                } else {
                        /* ViewPager在调用setCurrentItem(int item)时，
                        会走onPageScrollStateChanged(int)，且SCROLL_STATE_SETTLING == 2 */
                    scrollHelper.clearPendingMessages();
                    // Any drag or settle cancels the animator's pending messages, puts it in
                    // scroll mode and pauses the module.
                    scrollHelper.setScrolling(true);
                    pauseHomeModule();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Forwards the position and offset to the animator; for example, halfway from page
                // 0 to page 1 gives position 0 and offset 0.5.
                dispatchPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Order matters here. onEnter and onPageShow or onPageHide run before
                // onTabSelected, and the analytics run last, so redirectPending is still set when
                // it is read.
                if (position == 1) {
                    notifyWorldPageShown();
                }
                if (homeModule != null) {
                    if (position == 1) {
                        homeModule.onPageShow();
                    } else {
                        homeModule.onPageHide();
                    }
                }
                if (mainHomeFragment != null) {
                    if (position == 0) {
                        mainHomeFragment.onShow();
                    } else {
                        mainHomeFragment.onHide();
                    }
                }
                if (homeModule != null) {
                    homeModule.onTabSelected(position);
                }
                // Only a swipe to page 0 logs HOME_ME with the entry method swipe right; tapped or
                // intent switches set redirectPending first and skip this event.
                if (!redirectPending && position == 0) {
                    EventReporter.reportEventWithParam(AnalyticsEvents.HOME_ME, "进入方式", "右划");
                }
                if (!redirectPending && position == 1 && homeModule != null) {
                    homeModule.reportSwipeEnter();
                }
                redirectPending = false;
            }
        });
    }

    private void notifyWorldPageShown() {
        if (homeModule != null) {
            homeModule.onEnter();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored when the activity is gone, finishing or destroyed.
        Activity activity = getSafeActivity();
        if (activity == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.lottie_camera) {

            // Repeated taps within ClickThrottle's window are dropped.
            if (ClickThrottle.isRepeatedClick()) {
                return;
            }
            // Clears the share id, then logs the camera tap to EventReporter, the AppsFlyer bridge
            // and Facebook events.
            ShareIdHolder.setCurrentShareId(null);
            EventReporter.onEvent(AnalyticsEvents.homeCamera);
            ModuleBridge.appsFlyerStatistics(activity, "home_camera");
            FacebookEventLogger.logAppEvent(activity, "home_camera");

            // From Lollipop on, the camera opens with a scale-up transition from the camera icon.
            // The last argument to buildCameraIntent is 1 on page 1 and 0 otherwise, and a null
            // intent shows a toast saying the camera module does not exist.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = IntentLauncher.buildCameraIntent(2,
                        null, viewPager.getCurrentItem() == 1 ? 1 : 0);
                if (intent != null) {
                    Bundle bundle = TransitionUtil.makeScaleUpBundle(getActivity(), cameraIcon);
                    startActivity(intent, bundle);
                } else {
                    Toast.makeText(getContext(), "相机模块不存在", Toast.LENGTH_SHORT).show();
                }
            } else {
                Intent intent = IntentLauncher.buildCameraIntent(2,
                        null, viewPager.getCurrentItem() == 1 ? 1 : 0);
                if (intent != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "相机模块不存在", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.lottie_self) {
            // A tap from page 1 logs HOME_ME with the entry method click. From page 1 or page 2,
            // redirectPending is set so onPageSelected skips the swipe event.
            if (viewPager != null && viewPager.getCurrentItem() == 1) {
                EventReporter.reportEventWithParam(AnalyticsEvents.HOME_ME, "进入方式", "点击");
                redirectPending = true;
            } else if (viewPager != null && viewPager.getCurrentItem() == 2) {
                redirectPending = true;
            }
            switchToPage(0);
        } else if (id == R.id.lottie_world) {
            // Without the module there is no page 1 to show.
            if (homeModule == null) {
                return;
            }
            // From any page other than 1, the tap is reported as a click entry and redirectPending
            // is set; a HOME_REAL event is added when coming from page 0.
            if (viewPager != null && viewPager.getCurrentItem() != 1) {
                if (viewPager.getCurrentItem() == 0) {
                    EventReporter.reportEventWithParam(AnalyticsEvents.HOME_REAL, "进入方式", "点击");
                }
                if (homeModule != null) {
                    homeModule.reportClickEnter();
                }
                redirectPending = true;
            }

            // Tapping the world tab while page 1 is already shown notifies the module of a
            // reselection before the switch.
            if (viewPager.getCurrentItem() == 1) {
                homeModule.onReselected();
            }
            switchToPage(1);
        }
    }

    @Override
    public void handleIntent(@Nullable Intent intent, boolean isNewIntent) {
        // A null intent is ignored.
        if (intent == null) {
            return;
        }
        // For a new intent, the module gets onNewIntent before any extras are handled.
        if (isNewIntent) {
            if (homeModule != null) {
                homeModule.onNewIntent(getActivity());
            }
        }
        if (intent.getBooleanExtra("GO_HOME_EXTRA_KEY_REDIRECT_ME", false)) {
            redirectPending = true;
            switchToPage(0);
        }
        // The camera-entry event is reported only when page 1 is not already shown;
        // redirectPending keeps the following switch from counting as a swipe.
        if (intent.getBooleanExtra("KEY_NEED_STATISTIC_ENTER_REAL_FROM_CAMERA", false) &&
                (viewPager != null && viewPager.getCurrentItem() != 1)) {
            if (homeModule != null) {
                homeModule.reportEnterFromCamera();
            }
            redirectPending = true;
        }
        // The hot redirect takes priority over the attention redirect, because the two are handled
        // by if and else if.
        if (intent.getBooleanExtra("GO_HOME_EXTRA_KEY_REDIRECT_HOT", false)) {
            redirectPending = true;
            if (homeModule != null) {
                boolean pendingSwitchToPage = false;
                // With a positive feed id, showFeed runs first, and the switch to page 1 plus
                // showHot wait for an idle handler. A positive column id calls showColumn and then
                // switches at once. Example: feed id 42 gives showFeed(42), then on idle
                // switchToPage(1) and showHot(); a feed id of 0 or less skips showFeed and
                // switches at once.
                if (intent.hasExtra("GO_HOME_EXTRA_KEY_REDIRECT_HOT_FEED_ID")) {
                    long feedId = intent.getLongExtra("GO_HOME_EXTRA_KEY_REDIRECT_HOT_FEED_ID", 0);
                    if (feedId > 0) {
                        homeModule.showFeed(feedId);
                        pendingSwitchToPage = true;
                    }
                } else if (intent.hasExtra("GO_HOME_EXTRA_KEY_REDIRECT_HOT_COLUMN_ID")) {
                    long columnId = intent.getLongExtra("GO_HOME_EXTRA_KEY_REDIRECT_HOT_COLUMN_ID", 0);
                    if (columnId > 0) {
                        homeModule.showColumn(columnId);
                    }
                }
                if (pendingSwitchToPage) {
                    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                        @Override
                        public boolean queueIdle() {
                            switchToPage(1);
                            homeModule.showHot();
                            return false;
                        }
                    });
                } else {
                    switchToPage(1);
                    homeModule.showHot();
                }
            }
        } else if (intent.getBooleanExtra("GO_HOME_EXTRA_KEY_REDIRECT_ATTENTION", false)) {
            redirectPending = true;
            if (homeModule != null) {
                switchToPage(1);
                homeModule.showAttention();
            }
        }

        // The default of -1 means the extra is missing. Type and id must both be positive and
        // mainHomeFragment must exist before page 0 is shown and handleEntryClick runs. Example:
        // type 3 with id 0 returns without switching.
        int refreshType = intent.getIntExtra("COMMUNITY_HOME_EXTRA_REFRESH_TYPE", -1);
        if (refreshType > 0) {
            int refreshId = intent.getIntExtra("COMMUNITY_HOME_EXTRA_REFRESH_ID", -1);
            if (refreshId <= 0 || mainHomeFragment == null) {
                return;
            }
            switchToPage(0);
            mainHomeFragment.handleEntryClick(refreshType, refreshId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseHomeModule();
        // Reports the tab being left; like onResume, this relies on viewPager being set.
        ActivityPageTracker.resetTab(getCurrentPageIndex());
    }

    /**
     * The switch animates only when leaving page 1: from page 0, switchToPage(1) jumps without
     * animation, while from page 1, switchToPage(0) scrolls. The status bar is set at once without
     * waiting for the scroll to settle, and getActivity() must be non-null here.
     */
    private void switchToPage(int page) {
        if (viewPager != null) {
            viewPager.setCurrentItem(page, viewPager.getCurrentItem() == 1);
        }
        if (page == 0) {
            StatusBarHelper.applyLightStatusBar(getActivity().getWindow());
        } else {
            StatusBarHelper.applyDarkStatusBar(getActivity().getWindow());
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void dispatchPageScrolled(int position, float positionOffset) {
        if (scrollHelper != null) {
            scrollHelper.onPageScrolled(position, positionOffset);
        }
    }

    private void pauseHomeModule() {
        if (homeModule != null) {
            homeModule.pause();
        }
    }

    @Override
    public boolean isReady() {
        // Overrides BaseFragment's false: ready only when the module exists and reports ready.
        return homeModule != null && homeModule.isReady();
    }

    public void refresh() {
        if (homeModule != null) {
            homeModule.refresh();
        }
    }

    /**
     * Handles taps on the header icons owned by HomeIconAnimator; the animator receives this
     * listener in onViewCreated.
     */
    private HomeIconAnimator.HomeIconListener pageActionListener = new HomeIconAnimator.HomeIconListener() {

        @Override
        public void onCameraClick() {

            Activity activity = getSafeActivity();
            if (activity == null) {
                return;
            }
            {
                // Unlike onClick's camera branch, there is no click throttle, the module's
                // camera-click report fires on page 1, and buildCameraIntent always gets 1 as its
                // last argument.
                if (viewPager.getCurrentItem() == 1 && homeModule != null) {
                    homeModule.reportCameraClick();
                }
                ShareIdHolder.setCurrentShareId(null);
                EventReporter.onEvent(AnalyticsEvents.homeCamera);
                ModuleBridge.appsFlyerStatistics(activity, "home_camera");
                FacebookEventLogger.logAppEvent(activity, "home_camera");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = IntentLauncher.buildCameraIntent(2, null, 1);
                    if (intent != null) {
                        Bundle bundle = TransitionUtil.makeScaleUpBundle(getActivity(), cameraIcon);
                        startActivity(intent, bundle);
                    } else {
                        Toast.makeText(getContext(), "相机模块不存在", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = IntentLauncher.buildCameraIntent(2, null, 1);
                    if (intent != null) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(getContext(), "相机模块不存在", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void onSelfClick() {
            // Needs a usable activity and the pager. Leaving page 1 is reported to the module,
            // then the pager scrolls to page 0, and the page listener sets the status bar once
            // scrolling goes idle.
            if (getSafeActivity() == null || viewPager == null) {
                return;
            }
            {
                if (viewPager.getCurrentItem() == 1 && homeModule != null) {
                    homeModule.reportLeave();
                }
                viewPager.setCurrentItem(0, true);
            }
        }

        @Override
        public void onWorldClick() {
            // Same reporting as onClick's world branch, but the pager is set directly with
            // animation instead of through switchToPage, so the status bar follows when scrolling
            // goes idle.
            if (homeModule == null) {
                return;
            }
            {
                if (viewPager != null && viewPager.getCurrentItem() != 1) {

                    if (viewPager.getCurrentItem() == 0) {
                        EventReporter.reportEventWithParam(AnalyticsEvents.HOME_REAL, "进入方式", "点击");
                    }
                    if (homeModule != null) {
                        homeModule.reportClickEnter();
                    }
                    redirectPending = true;
                }

                if (viewPager.getCurrentItem() == 1) {
                    homeModule.onReselected();
                }
                viewPager.setCurrentItem(1, true);
            }
        }
    };

    /**
     * Serves at most two pages and hands their fragments to the host as they are attached.
     */
    class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment for that position is
            // already in the manager, so after a restore the existing fragments are reused and
            // this method is skipped.
            return position == 0 ? new MainHomeFragment() : (position == 1 ? homeModule.getFragment() : null);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Capturing references here rather than in getItem covers both freshly created and
            // restored fragments.
            Object fragment = super.instantiateItem(container, position);
            if (position == 0) {
                mainHomeFragment = (MainHomeFragment) fragment;
            } else if (position == 1) {
                if (homeModule != null) {
                    // The module binds to its page fragment, this host and the pager each time
                    // page 1 is instantiated.
                    homeModule.bindPager(fragment, HomeFragment.this, viewPager);
                }
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Page 1 exists only when there is a module.
            return homeModule != null ? 2 : 1;
        }
    }
}
