package com.renvozo.ibon;

import android.app.Application;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.framework.navigation.ConfigConstants;
import com.renvozo.mtxx.config.AppConfig;

/**
 * ibon 模块的应用配置: the application, the soft id sent to the app's server and the id the
 * request signature is made for.
 */
public class MYConfig {

    public static Application getApplication() {
        return BaseApplication.getApplication();
    }

    public static int getSoftId() {
        return AppConfig.getBuildNumber();
    }

    public static String getAppId() {
        return ConfigConstants.configId;
    }
}
