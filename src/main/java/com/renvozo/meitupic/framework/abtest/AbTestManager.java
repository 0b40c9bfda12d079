package com.renvozo.meitupic.framework.abtest;

import android.content.Context;

import com.renvozo.library.abtesting.ABTestingManager;
import com.renvozo.library.abtesting.GroupIds;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.mtxx.config.AppConfig;

import java.util.HashSet;
import java.util.Set;

public final class AbTestManager {

    public static boolean isInitialized = false;

    private static boolean initialized = false;

    private static Set<AbTestListener> listeners = new HashSet<>();

    public static String abTestId = null;

    public static boolean isAbTestEnabled = false;

    public static boolean isCacheEnabled = false;

    public interface AbTestListener {
    }

    public static void initAbTest() {
        // 不做操作
    }

    public static synchronized void ensureInitialized() {
        // 不做操作
    }

    /**
     * A HashSet keeps each listener once, so adding the same instance again has no effect.
     */
    public static void addListener(AbTestListener listener) {
        listeners.add(listener);
    }

    /**
     * 请求A/B测试
     */
    public static void loadAbTestConfig() {
        ABTestingManager.requestCode(BaseApplication.getApplication(), false);
    }

    /**
     * 清除AB测试保存的缓存值
     */
    public static void refreshAbTestConfig() {
        ABTestingManager.clearCodes(BaseApplication.getApplication());
    }

    /**
     * A/B测试服务器返回的配置是否属于 -- 相对应的标号
     * @param context     上下文
     * @param groupIds  服务端返回的 功能 组标号
     */
    public static boolean isFeatureEnabled(Context context, GroupIds groupIds) {
        ensureInitialized();
        // The server's assignment wins. Local forcing is consulted only when the server reports
        // the feature inactive.
        boolean isActive = ABTestingManager.isInABTesting(context, groupIds);
        //如果服务器状态未开启，则判断api测试模式和本地配置能否开启
        if (!isActive) {
            // Despite its name, this holds the secondary id outside API test mode. For
            // AbTestVariantA it is 703 in test mode and 378 otherwise.
            int primaryId = AppConfig.isApiTestMode() ? groupIds.getPrimaryId() : groupIds.getSecondaryId();
            isActive = AppConfig.isForcedAbCode(primaryId);
        }
        return isActive;
    }
}
