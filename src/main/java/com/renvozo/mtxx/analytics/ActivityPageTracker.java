/*
 * Reports page start and end events to AnalyticsFacade for activities and tabs, naming each page
 * by looking up the activity's class name. The public lifecycleCallbacks object drives the
 * activity part: start and stop report pages listed in activityPageNames, resume and pause report
 * pages listed in fragmentPageNames, and started activities are held in a shared list until they
 * stop. Tab pages are reported by selectTab and resetTab, which index tabPageNames and keep the
 * last selected index in a static field. The album and take-photo methods send fixed page names
 * directly. All state is static and shared by every caller.
 */
package com.renvozo.mtxx.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.library.analytics.AnalyticsFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 实现"页面播发"跟踪，包括 tab 页面逻辑
 */

public class ActivityPageTracker {

    /**
     * Keys must be fully qualified class names exactly as getComponentName().getClassName()
     * returns them; a class that is missing here sends no page event on start or stop.
     */
    private static final HashMap<String, String> activityPageNames = new HashMap<String, String>();

    /* 操作流程由 trackPageEnter 及 trackPageExit 函数完成*/
    static {
        // 美化
        activityPageNames.put("com.renvozo.mtxx.img.IMGMainActivity", "mh_homepage");
        activityPageNames.put("com.renvozo.meitupic.modularembellish.AutoMeihuaActivity", "mh_autopage");
        activityPageNames.put("com.renvozo.meitupic.modularembellish.IMGEditActivity", "mh_editpage");
        activityPageNames.put("com.renvozo.meitupic.modularembellish.ActivityEnhanceGL", "mh_enhancepage");
        activityPageNames.put("com.renvozo.meitupic.modularembellish.filter.ActivityFilter", "mh_effectspage");
        activityPageNames.put("com.renvozo.meitupic.modularembellish.pen.IMGMosaicActivity", "mh_mosaicpage");
        activityPageNames.put("com.renvozo.meitupic.modularembellish.pen.IMGMagicPenActivity", "mh_magicbrushpage");
        activityPageNames.put("com.renvozo.meitupic.modularembellish.frame.ActivityFrame", "mh_framespage");
        activityPageNames.put("com.renvozo.meitupic.modularembellish.IMGStickerActivity", "mh_stickerspage");
        activityPageNames.put("com.renvozo.meitupic.modularembellish.IMGTextActivity", "mh_textpage");
        activityPageNames.put("com.renvozo.meitupic.modularembellish.ActivityRemover", "mh_eraserbrush");
        activityPageNames.put("com.renvozo.meitupic.modularembellish.ActivityAroundBlur", "mh_blur"); // 局部虚化
        // 美化二级页面
        activityPageNames.put("com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialsView", "morematerial");
        // Shares the morematerial value with the line above, so both material activities report
        // under one page name.
        activityPageNames.put("com.renvozo.meitupic.modularmaterialcenter.ActivityFilterMaterialCenter", "morematerial");

        // 美人
        activityPageNames.put("com.mt.mtxx.mtxx.beauty.BeautyMainActivity", "mr_homepage");
        activityPageNames.put("com.renvozo.meitupic.modularbeautify.SmartBeautifyActivity", "mr_retouchpage");
        activityPageNames.put("com.renvozo.meitupic.modularbeautify.buffing.ActivityBuffing", "mr_smoothpage");
        activityPageNames.put("com.renvozo.meitupic.modularbeautify.ActivitySkinColorAdjust", "mr_tonepage");
        activityPageNames.put("com.renvozo.meitupic.modularbeautify.remold.ActivityRemold", "mr_remodelpage");
        activityPageNames.put("com.renvozo.meitupic.modularbeautify.SlimFaceActivity", "mr_slimmingpage");
        activityPageNames.put("com.renvozo.meitupic.modularbeautify.QuDouQuBanActivity", "mr_acnepage");
        activityPageNames.put("com.renvozo.meitupic.modularbeautify.HighlightPenActivity", "mr_highlightpage");
        activityPageNames.put("com.renvozo.meitupic.modularbeautify.RemoveWrinkleActivity", "mr_antiwrinklepage");
        activityPageNames.put("com.renvozo.meitupic.modularbeautify.ActivityHeighten", "mr_tallerpage");
        activityPageNames.put("com.renvozo.meitupic.modularbeautify.ZoomEyesActivity", "mr_enlargerpage");
        activityPageNames.put("com.renvozo.meitupic.modularbeautify.RemoveBlackEyesActivity", "mr_darkcirclepage");
        activityPageNames.put("com.renvozo.meitupic.modularbeautify.BrightEyesActivity", "mr_brightenpage");

        // 云滤镜
        activityPageNames.put("com.renvozo.meitupic.modularcloudfilter.ui.CloudFilterIndexActivity", "ymh_homepage");
        activityPageNames.put("com.renvozo.meitupic.modularcloudfilter.ui.CloudFilterProcessActivity", "ymh_makepage");
        // 拼图
        activityPageNames.put("com.renvozo.puzzle.ActivityPuzzle", "pt_page");

        // 素材中心
        activityPageNames.put("com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialCategory", "sczx_homepage");
        // 素材管理
        activityPageNames.put("com.renvozo.meitupic.modularmaterialcenter.manager.ActivityMaterialManager", "scgl_homepage");

        // 私信
        activityPageNames.put("com.renvozo.mtcommunity.privatechat.activity.ConversationActivity", "priviateletter_page");
        // 搜索(社区的搜索页面)
        activityPageNames.put("com.renvozo.mtcommunity.homepager.activity.CommunitySearchActivity", "world_searchpage");
        // 图片详情 (社区 Feed详情)
        activityPageNames.put("com.renvozo.mtcommunity.detail.ImageDetailActivity", "world_feeddetail");
        // 我的关注页
        activityPageNames.put("com.renvozo.mtcommunity.relative.RelativeActivity", "world_follow");
        activityPageNames.put("com.renvozo.mtcommunity.relative", "world_follow");
        // 全局的登录页
        activityPageNames.put("com.renvozo.mtcommunity.accounts.login.CommunityLoginActivity", "account_page");

        // 设置页
        activityPageNames.put("com.renvozo.mtxx.setting.SystemSettingActivity", "setting_page");

        // 保存及分享页
        activityPageNames.put("com.mt.mtxx.mtxx.share.SaveAndShareActivity", "savepagepage");

        // 选图页，相册列表页
        activityPageNames.put("com.renvozo.album2.ui.AlbumActivity", "albumlistpage");
        // 相机的 拍照发布页面
        activityPageNames.put("com.renvozo.app.meitucamera.ActivityPicturePostProcess", "camera_photoconfirm");
        // 相机的 拍视频发布页面
        activityPageNames.put("com.renvozo.app.video.VideoConfirmActivity", "camera_videoconfirm");
        //启动幕
        activityPageNames.put("com.mt.mtxx.mtxx.TopViewActivity", "startscreen");

    }

    /**
     * The list position is the tab index used by selectTab and resetTab: 0 is world_me, 1
     * homepage, 2 world_hotpage and 3 world_followpage. An index outside 0..3 makes get throw
     * IndexOutOfBoundsException, and reordering these lines changes which page each tab reports.
     */
    private static final List<String> tabPageNames = new ArrayList<String>();

    static {
        tabPageNames.add("world_me");
        tabPageNames.add("homepage");
        tabPageNames.add("world_hotpage");
        tabPageNames.add("world_followpage");
    }

    // 在 onResume / onPause 时跟踪的页面
    private static final HashMap<String, String> fragmentPageNames = new HashMap<String, String>();

    static {
        // Pages here are reported on resume and pause rather than on start and stop. Their page
        // therefore ends whenever the activity is paused, for example under another activity that
        // only partly covers it, and starts again on each resume.
        fragmentPageNames.put("com.renvozo.mtcommunity.magazine.MagazineActivity", "world_topic");
        fragmentPageNames.put("com.renvozo.mtcommunity.detail.LocationActivity", "world_position");
        fragmentPageNames.put("com.renvozo.mtcommunity.usermain.UserMainActivity", "world_personalhomepage");
        fragmentPageNames.put("com.renvozo.mtcommunity.accounts.setting.ReceiveUnreadActivity", "likecomment_page");
    }

    /**
     * Holds each activity from onActivityStarted until onActivityStopped. ArrayList.remove(Object)
     * drops only the first equal element, so an activity added twice is still listed once after a
     * single stop.
     */
    private static final List<Activity> startedActivities = new ArrayList<Activity>();

    // pages
    public static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            trackPageEnter(activity);
            if (activity != null) {
                startedActivities.add(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Resume and pause pair up for the fragmentPageNames pages, which may cycle several
            // times while the activity stays started.
            trackTabEnter(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            trackTabExit(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Ends the page that onActivityStarted began for the same activity, so each mapped
            // page gets one start and one end for each visible period.
            trackPageExit(activity);
            if (startedActivities.contains(activity)) {
                startedActivities.remove(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

    };

    //---------------------------------------------------tabs------------------------------------------------------------

    private static int currentTabIndex = -1;

    // tabs
    public static void selectTab(final int tabIndex) {
        // currentTabIndex is -1 until a tab is selected, and again after resetTab. A repeat of the
        // current index sends nothing. Otherwise the new tab's start goes out before the old tab's
        // end. Example: with tab 1 current, selectTab(3) sends onPageStart(world_followpage), then
        // onPageEnd(homepage), and stores 3. Starting from -1, only the start is sent.
        if (tabIndex != currentTabIndex) {
            AnalyticsFacade.onPageStart(tabPageNames.get(tabIndex));
            if (currentTabIndex >= 0) {
                AnalyticsFacade.onPageEnd(tabPageNames.get(currentTabIndex));
            }
            currentTabIndex = tabIndex;
        }
    }

    public static void resetTab(final int tabIndex) {
        // Clears the stored index whatever tabIndex is, then ends the page for the given tabIndex.
        // The next selectTab call therefore sends a start with no preceding end, even when it
        // passes the same index.
        currentTabIndex = -1;
        AnalyticsFacade.onPageEnd(tabPageNames.get(tabIndex));
    }


    public static void switchAlbumAndTakePhoto(final boolean isUsingAlbum) {
        // Starts one of the two fixed pages and ends the other: true starts albumlistpage and ends
        // takephoto, and false does the reverse. albumlistpage is also the name AlbumActivity
        // reports through activityPageNames.
        if (isUsingAlbum) {
            AnalyticsFacade.onPageStart("albumlistpage");
            AnalyticsFacade.onPageEnd("takephoto");
        } else {
            AnalyticsFacade.onPageStart("takephoto");
            AnalyticsFacade.onPageEnd("albumlistpage");
        }
    }

    public static void setAlbumPageShown(final boolean isShown) {
        // Sends only a start, albumlistpage for true and takephoto for false. The matching end
        // comes from setAlbumPageEnabled or switchAlbumAndTakePhoto.
        if (isShown) {
            AnalyticsFacade.onPageStart("albumlistpage");
        } else {
            AnalyticsFacade.onPageStart("takephoto");
        }
    }

    public static void setAlbumPageEnabled(final boolean isEnabled) {
        // Sends only an end: true ends albumlistpage and false ends takephoto.
        if (isEnabled) {
            AnalyticsFacade.onPageEnd("albumlistpage");
        } else {
            AnalyticsFacade.onPageEnd("takephoto");
        }
    }

    private static void trackPageEnter(Activity activity) {
        String activityName = activity.getComponentName().getClassName();
        String pageName = activityPageNames.get(activityName);
        // TextUtils.isEmpty is true for null as well as for an empty string, so an activity
        // without a mapping sends nothing.
        if (!TextUtils.isEmpty(pageName)) {
            AnalyticsFacade.onPageStart(pageName);
        }
    }

    private static void trackPageExit(Activity activity) {
        String activityName = activity.getComponentName().getClassName();
        String pageName = activityPageNames.get(activityName);
        if (!TextUtils.isEmpty(pageName)) {
            AnalyticsFacade.onPageEnd(pageName);
        }
    }

    private static void trackTabEnter(Activity activity) {
        String activityName = activity.getComponentName().getClassName();
        // This is the same lookup as trackPageEnter, but against fragmentPageNames. An activity
        // listed only here is reported on resume and pause, but not on start and stop.
        String pageName = fragmentPageNames.get(activityName);
        if (!TextUtils.isEmpty(pageName)) {
            AnalyticsFacade.onPageStart(pageName);
        }
    }

    private static void trackTabExit(Activity activity) {
        String activityName = activity.getComponentName().getClassName();
        // Mirrors trackTabEnter for pause; an unmapped activity sends no end.
        String pageName = fragmentPageNames.get(activityName);
        if (!TextUtils.isEmpty(pageName)) {
            AnalyticsFacade.onPageEnd(pageName);
        }
    }
}
