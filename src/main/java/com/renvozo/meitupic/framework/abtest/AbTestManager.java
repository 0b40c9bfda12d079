/*
 * Sets up the A/B testing client once, keeps the latest group code string in abTestId, and answers
 * whether a feature group is active. initAbTest reads the app key, encryption key and key version
 * from manifest meta-data, then seeds abTestId from the stored codes. It then registers a callback
 * that replaces abTestId whenever new codes arrive. isFeatureEnabled calls ensureInitialized
 * first, so the client is set up lazily before any check.
 */
package com.renvozo.meitupic.framework.abtest;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.renvozo.library.abtesting.ABCodeCallback;
import com.renvozo.library.abtesting.ABTestingConfig;
import com.renvozo.library.abtesting.ABTestingManager;
import com.renvozo.library.analytics.AnalyticsFacade;
import com.renvozo.library.util.device.DensityUtil;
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

    /**
     * 设置AB投放配置（app key 与秘钥取自 manifest 的 meta-data），并异步获取AB code
     */
    public static synchronized void initAbTest() {
        if (initialized) {
            return;
        }
        Context context = BaseApplication.getApplication();
        Bundle metaData = null;
        try {
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (metaData == null) {
            // Returning here leaves initialized false, so the next call tries setup again.
            return;
        }
        // Missing string keys arrive as null and a missing version as 0. The int version is cast
        // to byte, so a value such as 300 becomes 44.
        ABTestingConfig config = new ABTestingConfig(metaData.getString("AB_APP_KEY"),
                metaData.getString("AB_ENCRYPT_KEY"), (byte) metaData.getInt("AB_APP_KEY_VERSION"),
                AppConfig.isApiTestMode());
        config.gid = AnalyticsFacade.getGid();
        config.imei = DensityUtil.getImei();
        abTestId = ABTestingManager.getCodeString(context);
        ABTestingManager.init(config, new ABCodeCallback() {
            @Override
            public void onCodes(String codes) {
                abTestId = codes;
            }
        });
        initialized = true;
        ABTestingManager.requestCode(context, true);
    }

    /**
     * Both methods lock on the class, and the nested call re-enters that same lock, so concurrent
     * first callers run setup only once.
     */
    public static synchronized void ensureInitialized() {
        if (!initialized) {
            initAbTest();
        }
    }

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
        boolean isActive = ABTestingManager.isInABTesting(context, groupIds);
        //如果服务器状态未开启，则判断api测试模式和本地配置能否开启
        if (!isActive) {
            // The server answer is checked first; a local override is consulted only when it is
            // negative. The override uses the primary id in API test mode and the secondary id
            // otherwise; for example, variantA outside test mode checks 378.
            int primaryId = AppConfig.isApiTestMode() ? groupIds.getPrimaryId() : groupIds.getSecondaryId();
            isActive = AppConfig.isForcedAbCode(primaryId);
        }
        return isActive;
    }
}
