/*
 * Builds and wires the full analytics pipeline for the main process. The constructor starts the
 * PatchTouchCoordinator, initialises storage and creates one shared BaseConfig that every handler
 * receives. It registers the handlers with DataDispatcher and as ActivityTracker listeners, then
 * hooks the application's lifecycle and memory callbacks into the tracker. Each public call then
 * routes to one handler. Permission updates run on the coordinator thread and compare old and new
 * grants before reacting.
 */
package com.renvozo.library.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.library.analytics.activity.ActivityTracker;
import com.renvozo.library.analytics.config.BaseConfig;
import com.renvozo.library.analytics.crash.CrashHandler;
import com.renvozo.library.analytics.data.DataSource;
import com.renvozo.library.analytics.data.handler.event.EventHandler;
import com.renvozo.library.analytics.data.handler.session.SessionHandler;
import com.renvozo.library.analytics.data.handler.uri.UriHandler;
import com.renvozo.library.analytics.data.handler.location.LocationHandler;
import com.renvozo.library.analytics.data.handler.page.PageHandler;
import com.renvozo.library.analytics.data.handler.dispatch.DataDispatcher;
import com.renvozo.library.analytics.data.handler.permission.PermissionHandler;
import com.renvozo.library.analytics.data.store.init.DataInitializer;
import com.renvozo.library.analytics.data.gid.GidCollector;
import com.renvozo.library.analytics.data.gid.GidInfo;
import com.renvozo.library.analytics.data.gid.GidManager;
import com.renvozo.library.analytics.thread.PatchTouchCoordinator;
import com.renvozo.library.analytics.util.UriParser;
import com.renvozo.library.analytics.util.UserIdUtil;

import java.util.Map;

/**
 * Main client, communicate with sdk other modules
 */
public class MainAnalyticsClient extends AnalyticsClient {

    /**
     * Shared configuration and state object passed to every handler; the user id, location,
     * permissions and gid seed are read from and written to it.
     */
    private BaseConfig dataManager;
    private ActivityTracker activityTracker;
    private DataDispatcher dataDispatcher;
    private String channel;
    private final SessionHandler sessionHandler;
    private UriHandler uriHandler;
    private EventHandler eventHandler;
    private final PermissionHandler permissionHandler;
    private LocationHandler locationHandler;
    private DataSource dataSource;
    private final PageHandler pageHandler;

    public MainAnalyticsClient(final ClientBuilder builder) {
        super(builder);
        channel = builder.getChannel();
        // The coordinator is initialised before anything posts to it, including the task below and
        // LogEventReceiver.init.
        PatchTouchCoordinator.getInstance().initialize();
        DataInitializer.init(builder.getApplication());
        dataManager = BaseConfig.create(builder);
        activityTracker = new ActivityTracker();
        dataDispatcher = new DataDispatcher(dataManager);
        uriHandler = new UriHandler(dataManager);
        eventHandler = new EventHandler(dataManager);
        pageHandler = new PageHandler(dataManager);
        sessionHandler = new SessionHandler(dataManager);
        permissionHandler = new PermissionHandler(dataManager);
        locationHandler = new LocationHandler(dataManager);
        // DataSource takes the location handler, so locationHandler must exist before this line.
        dataSource = new DataSource(dataManager, locationHandler);
        // The dispatcher is told of user id changes through onUserIdChanged and is also added as a
        // tracker listener below, so it learns of both kinds of change.
        dataDispatcher.register(eventHandler);
        dataDispatcher.register(uriHandler);
        dataDispatcher.register(pageHandler);
        dataDispatcher.register(sessionHandler);
        dataDispatcher.register(dataSource);
        dataDispatcher.register(permissionHandler);
        eventHandler.setDataSource(dataSource);
        uriHandler.setDataSource(dataSource);
        pageHandler.setDataSource(dataSource);
        sessionHandler.setDataSource(dataSource);
        // Seven listeners receive lifecycle changes from the tracker: the gid collector, the
        // dispatcher and five data components.
        activityTracker.addListener(new GidCollector(dataManager));
        activityTracker.addListener(dataDispatcher);
        activityTracker.addListener(pageHandler);
        activityTracker.addListener(sessionHandler);
        activityTracker.addListener(permissionHandler);
        activityTracker.addListener(uriHandler);
        activityTracker.addListener(dataSource);
        locationHandler.setDataSource(dataSource);
        // Lifecycle callbacks are registered synchronously so activities started right after
        // construction are tracked. The memory callbacks and the crash handler below are deferred
        // to the coordinator through postTask.
        registerLifecycleCallbacks(builder.getApplication());

        PatchTouchCoordinator.getInstance().postTask(new Runnable() {
            @Override
            public void run() {
                registerMemoryCallbacks(builder.getApplication());
                // Replaces the process-wide default uncaught exception handler with a CrashHandler
                // built from the config and the activity tracker.
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(dataManager, activityTracker));
            }
        });

        LogEventReceiver.init(dataManager.getContext());
    }

    private void registerMemoryCallbacks(Application application) {
        application.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {

            }

            @Override
            public void onTrimMemory(int level) {
                // Only trim-level signals are forwarded; configuration changes and low-memory
                // calls are ignored.
                activityTracker.onTrimMemory(level);
            }
        });
    }

    private void registerLifecycleCallbacks(Application application) {
        // Only created, started, stopped and destroyed events reach the tracker; resume, pause and
        // save-state are not used.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityTracker.onActivityCreated();
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityTracker.onActivityStarted(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityTracker.onActivityStopped();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityTracker.onActivityDestroyed();
            }
        });
    }

    /**
     * The four hooks below run through AnalyticsFacade when AnalyticsService receives codes 0 to
     * 3. They drive the tracker with the same methods the local lifecycle callbacks use, but with
     * no activity attached.
     */
    @Override
    protected void onAppForeground() {
        activityTracker.onActivityCreated();
    }

    @Override
    protected void onAppBackground() {
        activityTracker.onActivityStarted((Activity) null);
    }

    @Override
    protected void onActivityStopped() {
        activityTracker.onActivityStopped();
    }

    @Override
    protected void onSessionEnd() {
        activityTracker.onActivityDestroyed();
    }

    @Override
    public void onPageStart(String page) {
        pageHandler.handlePageStart(page);
    }

    @Override
    public void onPageEnd(String page) {
        sessionHandler.onPageEnd(page);
    }
    
    @Override
    public void onEventStart(String event) {
        sessionHandler.onEventStart(event);
    }

    /**
     * Reads the old id before overwriting it so the dispatcher hears only of a real change.
     * Setting the same id twice, as judged by UserIdUtil.isSameUserId, notifies it once.
     */
    @Override
    public void setUserId(String userId) {
        if (null != dataManager) {
            String oldUserId = dataManager.getUserId();
            dataManager.setUserId(userId);
            if (!UserIdUtil.isSameUserId(oldUserId, userId)) {
                dataDispatcher.onUserIdChanged(userId);
            }
        }
    }

    /**
     * Legacy events are stored in the config rather than going through eventHandler.
     */
    @Override
    public void logLegacyEvent(String eventId) {
        if (null != dataManager) {
            dataManager.setLegacyEvent(eventId);
        }
    }

    @Override
    public void setLocation(double latitude, double longitude) {
        if (null != dataManager) {
            dataManager.setLocation(latitude, longitude);
        }
    }

    @Override
    public void logEvent(String eventId, EventType type, Map<String, String> params) {
        if (null != eventHandler) {
            eventHandler.logEvent(eventId, type, params);
        }
    }

    @Override
    public void onEventEnd(String event) {
        pageHandler.handlePageEvent(event);
    }

    /**
     * Runs on the coordinator thread. NETWORK and WIFI are sampled before setPermissions, so only
     * a newly granted permission triggers work. For example, with network previously denied,
     * updatePermissions(NETWORK) calls onNetworkPermissionUpdated and then requestNetworkSync, and
     * a repeat call does nothing more. LOCATION and APP_LIST are only stored.
     */
    @Override
    public void updatePermissions(final Permission... permissions) {
        PatchTouchCoordinator.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (null != dataManager && null != permissions) {
                    // Sampled once per call, so a permission listed twice in the same array reacts
                    // twice.
                    boolean noNetwork = !dataManager.hasPermission(Permission.NETWORK);
                    boolean noWifi = !dataManager.hasPermission(Permission.WIFI);
                    dataManager.setPermissions(permissions);
                    for (Permission permission : permissions) {
                        switch (permission) {
                            case NETWORK:
                                if (noNetwork) {
                                    dataSource.onNetworkPermissionUpdated();
                                    dataSource.requestNetworkSync();
                                }
                                break;
                            case WIFI:
                                if (noWifi) {
                                    permissionHandler.onWifiPermissionUpdated();
                                }
                                break;
                            default:
                                break;

                        }
                    }
                }
            }
        });
    }

    /**
     * Returns true only when UriParser finds a non-empty route, which is then passed to the URI
     * handler.
     */
    @Override
    public boolean handleUri(Uri uri) {
        boolean handled = false;
        String route = UriParser.parse(uri);
        if (!TextUtils.isEmpty(route)) {
            uriHandler.handle(route);
            handled = true;
        }
        return handled;
    }

    @Override
    public void flush() {
        if (null != activityTracker) {
            activityTracker.flush();
        }
    }

    @Override
    public void sendPending() {
        sessionHandler.sendPending();
    }

    /**
     * Refreshes the gid state first, then derives the identifier from the config's current seed.
     */
    @Override
    protected String getGid() {
        GidManager.refresh();
        GidInfo gidInfo = new GidInfo(dataManager.getGidSeed());
        return gidInfo.getGid();
    }
}
