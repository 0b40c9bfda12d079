/*
 * Application subclass that stores itself as a static instance in onCreate and then initializes
 * the app's modules in a fixed order. That order is the shared core, toasts, lifecycle tracking,
 * configuration and storage, the database helper, analytics, native libraries, web core, DNS,
 * push, the community and cloud-filter bridges, and finally A/B testing. It also counts started
 * activities through a lifecycle callback, so other code can ask whether the app is in the
 * foreground.
 */
package com.renvozo.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.renvozo.core.MteApplication;
import com.renvozo.dns.DnsManager;
import com.renvozo.feedback.bean.DBHelper;
import com.renvozo.library.analytics.AnalyticsClient;
import com.renvozo.library.analytics.AnalyticsFacade;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meitupic.bridge.ActivityLauncherBridge;
import com.renvozo.meitupic.bridge.CameraBridge;
import com.renvozo.meitupic.bridge.CloudFilterBridge;
import com.renvozo.meitupic.bridge.CommunityBridge;
import com.renvozo.meitupic.bridge.ExternalPushBridge;
import com.renvozo.meitupic.framework.abtest.AbTestManager;
import com.renvozo.meitupic.framework.util2.JniInitializer;
import com.renvozo.mtxx.analytics.ActivityPageTracker;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.mtxx.config.StorageDirs;
import com.renvozo.webcore.TbsManager;
import com.mt.apptools.AppTools;

/**
 * 应用入口：进程启动时完成各模块的初始化
 */
public class MTXXApplication extends BaseApplication {

    /**
     * Null until onCreate runs; it is set before any module init, so code called from those inits
     * can reach it through getInstance.
     */
    private static MTXXApplication instance;

    /**
     * 已 start 未 stop 的 Activity 数，大于0即在前台
     */
    private int startedActivityCount = 0;

    public static Application getInstance() {
        return instance;
    }

    /**
     * The next activity starts before the previous one stops, so switching screens goes 1 → 2 → 1
     * and never reads as background; only stopping the last visible activity brings the count to
     * 0.
     */
    public boolean isInForeground() {
        return startedActivityCount > 0;
    }

    @Override
    public void onCreate() {
        // super.onCreate runs first, so the base application is set up before any initialization
        // below.
        super.onCreate();
        instance = this;
        MteApplication.getInstance().init(this);
        ToastUtils.init(this);
        registerActivityLifecycleCallbacks(ActivityPageTracker.lifecycleCallbacks);
        registerActivityLifecycleCallbacks(new ForegroundCounter());

        // 配置、语言及保存路径
        AppConfig.getInstance().normalizeLanguage(this);
        StorageDirs.migrateSaveDirectory(this);
        AppTools.checkVersionChange(this);
        DBHelper.init(this);

        // 统计
        AnalyticsFacade.register(new AnalyticsClient.ClientBuilder(this)
                .setChannel(AppConfig.getInstance().getChannelId())
                .build());

        // 图片处理与相机的native初始化
        JniInitializer.initNdk(this);
        CameraBridge.initNdk(this);
        ActivityLauncherBridge.initCameraVideo();

        // 网页内核、DNS、推送
        TbsManager.initialize(this, null);
        DnsManager.init(this, getPackageName(), AppConfig.isApiTestMode(), null);
        ExternalPushBridge.initExternalPush(this);

        // 社区、云滤镜模块（不存在时不做处理）
        CommunityBridge.installDefaultEventBus();
        CommunityBridge.initConnectStateReceiver();
        CommunityBridge.initCommonConfigSwitch();
        CloudFilterBridge.initCloudFilter();

        AbTestManager.initAbTest();
    }

    /**
     * Only start and stop change the count; lifecycle callbacks arrive on the main thread, so the
     * plain int needs no locking.
     */
    private class ForegroundCounter implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            startedActivityCount++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivityCount--;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
