/*
 * Defines the abstract analytics client that AnalyticsFacade calls into, together with the builder
 * that creates it. ClientBuilder.build decides which process role applies and fills any missing
 * app key, channel, password, RSA key or version from the application's manifest meta-data. It
 * throws IllegalArgumentException when one of these is still absent. It then constructs a
 * MainAnalyticsClient, also starting AnalyticsService when multi-process is on, or a
 * SubAnalyticsClient. The protected lifecycle hooks are reached through AnalyticsFacade's
 * library-only methods, which AnalyticsService drives from incoming messages.
 */
package com.renvozo.library.analytics;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.renvozo.library.analytics.util.ProcessUtil;

import java.util.Map;

/**
 * Client, communicate with sdk, hide sdk implementation.
 */
public abstract class AnalyticsClient {

    /**
     * The builder is passed up so subclasses can read its settings in their own constructors; this
     * base constructor keeps nothing from it.
     */
    protected AnalyticsClient(ClientBuilder builder) {
    }

    /**
     * The four protected lifecycle hooks below are invoked in this order by AnalyticsFacade's
     * library-only onResume, onPause, onStop and onAppBackground.
     */
    protected abstract void onAppForeground();

    protected abstract void onAppBackground();

    protected abstract void onActivityStopped();

    protected abstract void onSessionEnd();

    public abstract void onPageStart(String page);

    public abstract void onPageEnd(String page);
    
    public abstract void onEventStart(String event);

    public abstract void setUserId(String userId);

    public abstract void logLegacyEvent(String eventId);

    public abstract void setLocation(double latitude, double longitude);

    public abstract void logEvent(String eventId, EventType type, Map<String, String> params);

    public abstract void onEventEnd(String event);

    public abstract void updatePermissions(Permission... permissions);

    public abstract void flush();

    public abstract void sendPending();

    /**
     * Returns true when the client recognised and acted on the URI; AnalyticsFacade already
     * returns false for a null URI before reaching here.
     */
    public abstract boolean handleUri(Uri uri);

    /**
     * Protected, so outside callers go through AnalyticsFacade.getGid, which returns null while no
     * client is registered.
     */
    protected abstract String getGid();

    public static final class ClientBuilder {
        private Application application;
        private String channel;
        /**
         * Zero means unset. build then reads ANA_VERSION from meta-data and rejects a result of
         * zero.
         */
        private int version = 0;
        private String password;
        private String appKey;
        private String rsaKey;
        private String extraInfo;
        private String buildInfo;
        private int uploadInterval;
        private int uploadCount;
        /**
         * Together with mainProcess, this selects the client type in build; the SDK is set up only
         * when at least one of the two is true.
         */
        private boolean multiProcess = false;
        private boolean mainProcess = false;
        private boolean debugMode = false;
        private boolean encryptEnabled = false;
        private boolean crashEnabled = false;
        private boolean autoCollect = false;
        /**
         * When true, build overwrites mainProcess with ProcessUtil's answer for the application,
         * so the stored mainProcess value matters only when this is false.
         */
        private boolean autoCheckProcess = true;
        private boolean restricted = false;
        private boolean autoCheck = true;

        /**
         * Leaves application null. build rejects that with IllegalArgumentException whenever it
         * enters the initialisation branch.
         */
        @Deprecated
        public ClientBuilder() {
        }

        public ClientBuilder(Application application) {
            this.application = application;
        }

        /**
         * Returns null without initialising anything when neither multiProcess nor mainProcess is
         * true, so callers must handle a null client.
         */
        public AnalyticsClient build() {
            long startTime = System.currentTimeMillis();

            AnalyticsClient client = null;
            if (autoCheckProcess) {
                Log.d("MTAnalyticsSDK", "[AnalyticsClient.Builder]Check process automatically.");
                mainProcess = ProcessUtil.isMainProcess(application);
            }

            if (multiProcess || mainProcess) {
                if (null == application) {
                    throw new IllegalArgumentException("Application must not be null.");
                }

                // A failed package lookup is printed and swallowed. That leaves info null, so
                // every required value must then come from the setters.
                ApplicationInfo info = null;
                try {
                    info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clearing info when it has no meta-data lets each lookup below test info alone
                // instead of also checking metaData.
                if (null != info && null == info.metaData) {
                    info = null;
                }

                // Each required value is resolved the same way: an explicit setter value wins,
                // otherwise the manifest meta-data key is read, and a value that is still missing
                // aborts the build. For example, if setAppKey was never called and there is no
                // ANA_APP_KEY entry, build throws before any client exists.
                if (null == appKey) {
                    appKey = null != info ? info.metaData.getString("ANA_APP_KEY", null) : null;
                    if (null == appKey) {
                        throw new IllegalArgumentException("App key must not be null.");
                    }
                }

                if (null == channel) {
                    channel = null != info ? info.metaData.getString("ANA_CHANNEL", null) : null;
                    if (null == channel) {
                        throw new IllegalArgumentException("Channel must not be null.");
                    }
                }

                if (null == password) {
                    this.password = null != info ? info.metaData.getString("ANA_PASSWORD", null) : null;
                    if (null == this.password) {
                        throw new IllegalArgumentException("Password must not be null.");
                    }
                }

                if (null == rsaKey) {
                    this.rsaKey = null != info ? info.metaData.getString("ANA_RSA_KEY", null) : null;
                    if (null == this.rsaKey) {
                        throw new IllegalArgumentException("Rsa key must not be null.");
                    }
                }

                // Version uses 0 as its missing marker, so an explicit setVersion(0) is treated as
                // unset and falls back to ANA_VERSION.
                if (0 == version) {
                    this.version = null != info ? info.metaData.getInt("ANA_VERSION", 0) : 0;
                    if (0 == this.version) {
                        throw new IllegalArgumentException("Version must not be set.");
                    }
                }

                // The main process gets the full client. When multi-process is enabled, it also
                // starts AnalyticsService so other processes can bind to it and forward their
                // calls.
                if (mainProcess) {
                    Log.d("MTAnalyticsSDK", "[APP_KEY: " + appKey + "][AnalyticsClient.Builder]Initialize sdk on main process.");
                    client = new MainAnalyticsClient(this);

                    if (multiProcess) {
                        Log.d("MTAnalyticsSDK", "[APP_KEY: " + appKey + "][AnalyticsClient.Builder]Sdk is support multi process.");
                        Intent intent = new Intent(application, AnalyticsService.class);
                        application.startService(intent);
                    }
                } else {
                    Log.d("MTAnalyticsSDK", "[APP_KEY: " + appKey + "][AnalyticsClient.Builder]Initialize sdk on sub process.");
                    client = new SubAnalyticsClient(this);
                }

                // The elapsed time covers the process check, the meta-data reads and client
                // construction, all done on the calling thread.
                long endTime = System.currentTimeMillis();
                Log.d("MTAnalyticsSDK", "[APP_KEY: " + appKey + "][AnalyticsClient.Builder]It costs " + (endTime - startTime) + " ms to initialize sdk on main thread.");
            }

            return client;
        }

        public Application getApplication() {
            return application;
        }

        public ClientBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public ClientBuilder setVersion(int version) {
            this.version = version;
            return this;
        }

        public ClientBuilder setPassword(String password) {
            this.password = password;
            return this;
        }

        public ClientBuilder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public ClientBuilder setRsaKey(String rsaKey) {
            this.rsaKey = rsaKey;
            return this;
        }

        public ClientBuilder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public ClientBuilder setEncryptEnabled(boolean encryptEnabled) {
            this.encryptEnabled = encryptEnabled;
            return this;
        }

        public ClientBuilder setCrashEnabled(boolean crashEnabled) {
            this.crashEnabled = crashEnabled;
            return this;
        }

        public String getChannel() {
            return channel;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getRsaKey() {
            return rsaKey;
        }

        public String getPassword() {
            return password;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        public int getVersion() {
            return version;
        }

        public String getBuildInfo() {
            return buildInfo;
        }

        public int getUploadInterval() {
            return uploadInterval;
        }

        public int getUploadCount() {
            return uploadCount;
        }

        public boolean isDebugMode() {
            return debugMode;
        }

        public boolean isEncryptEnabled() {
            return encryptEnabled;
        }

        public boolean isCrashEnabled() {
            return crashEnabled;
        }

        public boolean isAutoCollect() {
            return autoCollect;
        }

        public boolean isRestricted() {
            return restricted;
        }

        public boolean isAutoCheck() {
            return autoCheck;
        }
    }

}
