// Stand-in for the maker's web-core SDK WebConfigManager: holds the application context, the stored
// policy and the SDK's background executor.
package com.renvozo.webcore.config;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebConfigManager {

    private static Context context;
    private static WebConfig config;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext();
        config = new WebConfig(context.getSharedPreferences("mt_web_config", Context.MODE_PRIVATE));
    }

    public static Context getContext() {
        return context;
    }

    public static WebConfig getConfig() {
        return config;
    }

    public static Executor getExecutor() {
        return executor;
    }
}
