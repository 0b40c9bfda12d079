package com.renvozo.library.analytics.crash;

import com.renvozo.library.analytics.activity.ActivityTracker;
import com.renvozo.library.analytics.config.BaseConfig;

/**
 * Stand-in for the analytics SDK's crash handler: hands the crash to the handler that was installed before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(BaseConfig config, ActivityTracker tracker) {
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
