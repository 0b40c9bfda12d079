/*
 * Chains into the default uncaught-exception handler to record crashes that start in TBS code. On
 * a crash it finds the root cause and checks that cause's stack frames for TBS package names. If a
 * frame matches, it saves version and error details as JSON in WebConfig so that TbsManager can
 * report them later. The crash then continues to the handler that was installed before.
 */
package com.renvozo.webcore;

import android.content.Context;

import com.renvozo.webcore.log.WebLogger;
import com.renvozo.webcore.config.WebConfig;
import com.renvozo.webcore.config.WebConfigManager;

import org.json.JSONObject;

/**
 * TBS Crash Record Handler.
 */
public class TbsCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String[] TBS_PACKAGE_PREFIXES = {"com.tencent.tbs", "com.tencent.smtt"};

    private Thread.UncaughtExceptionHandler previousHandler;

    public static void install() {
        // The existing handler is kept so that the app's normal crash handling still runs
        // afterwards.
        Thread.UncaughtExceptionHandler origin = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new TbsCrashHandler(origin));
    }

    public TbsCrashHandler(Thread.UncaughtExceptionHandler originHandler) {
        previousHandler = originHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Throwable error = throwable;
        // Only the innermost cause is inspected. An app exception that wraps an error raised in
        // com.tencent.smtt code still counts, because the root's frames are the ones scanned.
        while (error.getCause() != null) {
            error = error.getCause();
        }
        StackTraceElement[] elements = error.getStackTrace();
        boolean hasTbsError = false;
        for (StackTraceElement e : elements) {
            String clz = e.getClassName();
            if (clz == null || clz.isEmpty()) {
                continue;
            }

            for (String pattern : TBS_PACKAGE_PREFIXES) {
                if (clz.startsWith(pattern)) {
                    hasTbsError = true;
                    break;
                }
            }

            if (hasTbsError) {
                break;
            }
        }

        WebLogger.debug("find error: tbs[%s],error[%s]", hasTbsError, error.toString());

        if (hasTbsError) {
            Context ctx = WebConfigManager.getContext();
            WebConfig cfg = WebConfigManager.getConfig();

            if (cfg != null && ctx != null) {
                try {
                    JSONObject jO = new JSONObject();

                    jO.put("TBS_CORE_VERSION", String.valueOf(TbsManager.getTbsCoreVersion(ctx)));
                    jO.put("TBS_ERROR_MESSAGE", error.toString());
                    jO.put("TBS_SDK_VERSION", TbsManager.getTbsSdkVersion(ctx));
                    jO.put("TBS_CORE_OWNER", TbsManager.getCorePackageName(ctx));

                    // The details are stored, not sent; TbsManager reports them and clears them
                    // later. Failures here are swallowed so that the chaining below always runs.
                    cfg.setCrashInfo(jO.toString());
                } catch (Throwable ignore) {}

            }
        }

        // The original throwable is forwarded, not the root cause.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

}
