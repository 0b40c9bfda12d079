/*
 * Logs one named app event through the Facebook SDK. It first prepares the SDK when it is not yet
 * initialized and moves the SDK off AsyncTask's shared thread pool.
 */
package com.renvozo.meitupic.framework.analytics;

import android.app.Activity;
import android.os.AsyncTask;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.renvozo.libmtsns.Facebook.PlatformFacebook;

import java.util.concurrent.Executors;

/**
 * 封装了facebook分析统计的部分
 */
public class FacebookEventLogger {

    public static void logAppEvent(Activity activity, String event) {
        if (!FacebookSdk.isInitialized()) {
            new PlatformFacebook(activity).reset();
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }

        // The first call that sees AsyncTask's shared pool installs a fixed pool of 3 threads.
        // Later calls then fail this check and keep that pool.
        if (FacebookSdk.getExecutor() == AsyncTask.THREAD_POOL_EXECUTOR) {
            FacebookSdk.setExecutor(Executors.newFixedThreadPool(3));
        }

        // A new logger is created for every event rather than cached.
        AppEventsLogger.newLogger(activity)
                .logEvent(event);

    }
}
