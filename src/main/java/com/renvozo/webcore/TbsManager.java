/*
 * Chooses and starts the web kernel, either X5 or the system WebView. initialize loads WebConfig
 * and installs the crash handler, the log bridge and the install listener. It then either fetches
 * the remote policy, when the cached one has expired, or applies the cached core type. A
 * successful fetch stores the policy and applies it the same way, and a failed one falls back to
 * X5. Starting X5 can still switch to the system kernel when the installed core crashed before or
 * matches the server's blocked-version pattern. Crash details saved by TbsCrashHandler are sent
 * through reporter on a background executor.
 */
package com.renvozo.webcore;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.renvozo.webcore.http.HttpClient;
import com.renvozo.webcore.http.WebRequest;
import com.renvozo.webcore.log.WebLogger;
import com.renvozo.webcore.config.WebConfig;
import com.renvozo.webcore.config.WebConfigManager;
import com.renvozo.webcore.core.CoreInfoReader;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.utils.TbsLogClient;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Tencent TBS manager.
 */
public class TbsManager {

    /**
     * Holds the kernel type applied last; it starts as TBS.
     */
    private static MTWebConst.WebType webType = MTWebConst.WebType.TBS;
    private static volatile boolean forced = false;
    /**
     * While this is null, stored crash info is kept and not sent.
     */
    protected static CrashReporter reporter = null;


    static void scheduleCrashReport() {
        reportPendingCrash();
    }


    public static void initialize(Context context, WebInitCallback initCallback) {
        final Context applicationContext = context.getApplicationContext();

        // This runs before the config and executor lookups made below.
        WebConfigManager.init(applicationContext);

        // 内部异常监听器
        TbsCrashHandler.install();

        QbSdk.setTbsLogClient(new TbsLogBridge(applicationContext));

        QbSdk.setTbsListener(new TbsListenerAdapter(initCallback));
        // An expire time earlier than now means the cached policy is stale and a new one is
        // fetched. Otherwise the stored core type is used.
        if (WebConfigManager.getConfig().getExpireTime() < System.currentTimeMillis()) {
            fetchPolicyAsync(applicationContext, initCallback);
        } else {
            initWithCachedType(applicationContext, initCallback);
        }
    }

    private static void initWithCachedType(Context context, WebInitCallback callback) {
        String cachedType = WebConfigManager.getConfig().getCoreType();
        MTWebConst.WebType webType = MTWebConst.WebType.TBS;
        try {
            // Uppercasing lets a stored "system" map to SYSTEM. A null or unknown name throws, is
            // logged, and TBS stays the choice.
            webType = MTWebConst.WebType.valueOf(cachedType.toUpperCase());
        } catch (Throwable t) {
            WebLogger.logThrowable(t);
        }

        applyWebType(context, webType, callback);
    }

    public static void forceWebType(Context context, MTWebConst.WebType type) {
        forced = true;
        WebLogger.info("Force %s view.", type.name());
        applyWebType(context, type, null);
    }

    protected static void applyWebType(Context context, MTWebConst.WebType type, WebInitCallback callback) {
        webType = type;
        // SYSTEM reports onViewInitFinished(false) at once, and TBS waits for X5 init to report.
        // XWALK matches neither branch, so only the field changes.
        if (webType == MTWebConst.WebType.SYSTEM) {
            QbSdk.forceSysWebView();
            // 不适用X5，直接进行视图回调
            if (callback != null) {
                callback.onViewInitFinished(false);
            }
        } else if (webType == MTWebConst.WebType.TBS) {
            QbSdk.unForceSysWebView();
            initX5Core(context, callback);
        }
    }

    private static void initX5Core(final Context context, final WebInitCallback callback) {
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                final String packageName = getCorePackageName(context);
                WebLogger.debug(packageName == null ? "" : packageName);

                final WebConfig config = WebConfigManager.getConfig();
                // A nonzero crash version equal to the installed core disables X5. A different
                // value is cleared to 0, so a later core version is not blocked.
                int crashVersion = config.getCrashCoreVersion();
                WebLogger.debug("tbs crash version : " + String.valueOf(crashVersion));
                if (crashVersion != 0) {
                    int current = getTbsCoreVersion(context);
                    if (current == crashVersion) {
                        // forceWebType passes no callback, so this switch does not itself call the
                        // caller's onViewInitFinished.
                        forceWebType(context, MTWebConst.WebType.SYSTEM);
                        WebLogger.warn("Disable crash core !");
                        return;
                    } else {
                        config.setCrashCoreVersion(0);
                    }
                }

                // The regex must match the whole version string; 4[0-9]{4} against core 43500
                // matches and forces the system kernel. A null pattern becomes empty, which never
                // matches because the version text always contains digits.
                String regx = config.getTbsVersionRegex();
                if (regx == null) {
                    regx = "";
                }
                WebLogger.debug("tbs core version:[%s], regx:[%s]", String.valueOf(getTbsCoreVersion(context)), regx);
                if (Pattern.compile(regx).matcher(String.valueOf(getTbsCoreVersion(context))).matches()) {
                    forceWebType(context, MTWebConst.WebType.SYSTEM);
                    WebLogger.warn("Server disable current core version !");
                }
            }

            @Override
            public void onViewInitFinished(boolean x5Ready) {
                WebLogger.debug("x5 view init result : " + x5Ready);
                if (callback != null) {
                    callback.onViewInitFinished(x5Ready);
                }
            }
        });

        // This is queued right after initX5Environment is called, without waiting for its
        // callbacks, so the crash report runs off the calling thread.
        WebConfigManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                scheduleCrashReport();
            }
        });
    }

    protected static String getCorePackageName(Context context) {
        Properties props = CoreInfoReader.loadProperties(context);
        // Empty text is returned when no core properties can be loaded.
        if (props == null || props.isEmpty()) {
            return "";
        }
        return props.getProperty("core_packagename", "");
    }

    /**
     * 初始化降级方案
     */
    private static void initFallback(Context context, WebInitCallback callback) {
        // X5 is applied only when the core is not already initialised, so an initialised core is
        // not set up again.
        if (!QbSdk.isTbsCoreInited()) {
            applyWebType(context, MTWebConst.WebType.TBS, callback);
        }
    }

    private static void reportPendingCrash() {
        WebConfig config = WebConfigManager.getConfig();
        String crashInfo = config.getCrashInfo();
        // The record is cleared only after it goes to the reporter, so without a reporter it waits
        // for a later call.
        if (!TextUtils.isEmpty(crashInfo) && reporter != null) {
            reporter.report("TBS_CRASH", crashInfo);
            config.clearCrashInfo();
        }
    }

    private static void fetchPolicyAsync(final Context context, final WebInitCallback callback) {
        // From a background thread the fetch runs inline. From the main thread it moves to the
        // executor, because the HTTP call below blocks.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            fetchPolicy(context, callback);
        } else {
            WebConfigManager.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    fetchPolicy(context, callback);
                }
            });
        }
    }

    /**
     * 获取远程策略，主要决定渲染内核类型
     * 成功返回true，失败返回false
     * <p/>
     * Note：可能在异步线程调用
     */
    protected static boolean fetchPolicy(Context context, WebInitCallback callback) {
        boolean success = true;

        String appPkgName = context.getPackageName();

        HttpClient client = HttpClient.getInstance();
        final WebRequest request = new WebRequest.Builder("https://strategy.app.example/webview/strategy").addParam("app", appPkgName)
                .addParam("app_version", getAppVersion(context)).addParam("sdk_version", getSdkVersion())
                .addParam("android_version", String.valueOf(Build.VERSION.SDK_INT)).build();

        WebLogger.debug("Policy url: %s", request.getUrl());
        try {
            String response = client.execute(request);
            // A non-200 status and an empty body are turned into exceptions, so the single catch
            // below handles every failure.
            if (client.getResponseCode() != 200) {
                throw new Exception("Response code is not Ok! " + client.getResponseCode());
            }

            if (TextUtils.isEmpty(response)) {
                throw new Exception("Response is empty or null!");
            }
            WebLogger.debug("response : %s ", response);

            // The response must be an object whose Data member holds App, ReportRatio, Ttl, Core
            // and TBSVersion; a missing key throws.
            JSONObject jObj = new JSONObject(response).getJSONObject("Data");

            String parsedApp = jObj.getString("App");
            // The case-insensitive comparison rejects a policy addressed to another package.
            if (!appPkgName.equalsIgnoreCase(parsedApp)) {
                throw new Exception("Server return wrong app policy! " + parsedApp + " != " + appPkgName);
            }

            WebConfig config = WebConfigManager.getConfig();
            // Values are saved one at a time, so if a later key is missing, the earlier ones stay
            // saved when the fallback runs.
            config.setReportRatio((float) jObj.getDouble("ReportRatio"));
            config.setTtl((long) jObj.getInt("Ttl"));
            // The value is uppercased to match the WebType names that initWithCachedType reads
            // back.
            config.setCoreType(jObj.getString("Core").toUpperCase());
            config.setTbsVersionRegex(jObj.getString("TBSVersion"));

            // This reads back the Core value just saved and applies it.
            initWithCachedType(context, callback);

            WebLogger.info("get policy success.");
        } catch (Throwable t) {
            WebLogger.logThrowable(t);
            // A failed fetch ignores the cached core type and goes to X5 through initFallback.
            initFallback(context, callback);
            success = false;
        }

        return success;
    }

    protected static String getAppVersion(Context context) {
        String versionCode = "-1";
        try {
            // -1 is returned when the package lookup fails.
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return versionCode;
    }

    public static String getSdkVersion() {
        return SdkVersion.getVersion();
    }

    public static String getTbsSdkVersion(Context context) {
        String version = "null";
        try {
            // Field a of WebCoreVersion is looked up by name, so renaming it makes this return the
            // text "null".
            Field field = WebCoreVersion.class.getField("a");
            field.setAccessible(true);
            version = (String) field.get(null);
        } catch (Throwable ignore) {
        }

        return version;
    }

    public static int getTbsCoreVersion(Context context) {
        return WebView.getTbsCoreVersion(context);
    }

    /**
     * Passes TBS download and install events on to WebInitCallback; the callback may be null.
     */
    private static class TbsListenerAdapter implements TbsListener {

        private WebInitCallback listener;

        public TbsListenerAdapter(WebInitCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onDownloadFinish(int code) {
            WebLogger.info("tbs download finish.");
        }

        @Override
        public void onInstallFinish(int code) {
            WebLogger.info("tbs install finish. You can restart now.");
            // Install completion is reported as finished, with progress 100.
            if (listener != null) {
                listener.onProgress(true, 100);
            }
        }

        @Override
        public void onDownloadProgress(int percent) {
            WebLogger.debug("download progress : %d ", percent);
            if (listener != null) {
                listener.onProgress(false, 100);
            }
        }

    }

    /**
     * Routes TBS log output into WebLogger, with error lines at error level and all other lines at
     * debug.
     */
    private static class TbsLogBridge extends TbsLogClient {

        public TbsLogBridge(Context context) {
            super(context);
        }

        @Override
        public void i(String tag, String msg) {
            // Unlike the other levels, info lines are not passed on to the base client.
            WebLogger.debug("tbs_i: %s %s", tag, msg);
        }

        @Override
        public void e(String tag, String msg) {
            super.e(tag, msg);
            WebLogger.error("tbs_e: %s %s", tag, msg);
        }

        @Override
        public void w(String tag, String msg) {
            super.w(tag, msg);
            WebLogger.debug("tbs_w: %s %s", tag, msg);
        }

        @Override
        public void d(String tag, String msg) {
            super.d(tag, msg);
            WebLogger.debug("tbs_d: %s %s", tag, msg);
        }

        @Override
        public void v(String tag, String msg) {
            super.v(tag, msg);
            WebLogger.debug("tbs_v: %s %s", tag, msg);
        }

        /**
         * Left empty so that the base client's log writing does not run.
         */
        @Override
        public void writeLog(String msg) {
        }

        @Override
        public void writeLogToDisk() {
        }

    }

}
