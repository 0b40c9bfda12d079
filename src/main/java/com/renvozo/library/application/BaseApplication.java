/*
 * The three getters return the same static instance under different types. It stays null until the
 * framework attaches the application.
 */
package com.renvozo.library.application;

import android.app.Application;
import android.content.Context;

/**
 * 应用基类: 保存进程内唯一的 Application, 供各模块静态取用.
 */
public class BaseApplication extends Application {

    private static BaseApplication sApplication;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // It is set here, before onCreate, so the getters already work for content providers that
        // are created ahead of Application.onCreate.
        sApplication = this;
    }

    @Override
    public void onCreate() {
        sApplication = this;
        super.onCreate();
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static BaseApplication getBaseApplication() {
        return sApplication;
    }

    public static Context getAppContext() {
        return sApplication;
    }
}
