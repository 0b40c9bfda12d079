/*
 * Reports whether a push can be handled inside the app, which depends only on
 * AppConfig.isNeedInternalPush.
 */
package com.renvozo.pushagent.helper;

import com.renvozo.mtxx.config.AppConfig;

/**
 * 推送在应用内的处理
 */
public class PushAgentHelper {

    /**
     * 开启机内推送时，前台收到的推送在应用内处理
     */
    public static boolean canHandleInApp() {
        return AppConfig.isNeedInternalPush();
    }
}
