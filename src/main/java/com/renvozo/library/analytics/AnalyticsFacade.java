/*
 * Forwards the app's static analytics calls to a single registered AnalyticsClient. While none is
 * registered, each call does nothing or returns false or null. Several deprecated entry points map
 * onto logEvent with EventType.ACTION. The library-only lifecycle methods let AnalyticsService
 * relay lifecycle signals into the client.
 */
package com.renvozo.library.analytics;

import android.net.Uri;
import android.support.annotation.RestrictTo;

import java.util.Map;

/**
 * Facade
 */
public class AnalyticsFacade {

    private static AnalyticsClient client;

    /**
     * The first non-null client registered stays and later calls are ignored. Registering null
     * leaves the slot open for a later client.
     */
    public static void register(AnalyticsClient analyticsClient) {
        if (null == client) {
            client = analyticsClient;
        }
    }

    public static void setUserId(String userId) {
        if (null != client) {
            client.setUserId(userId);
        }
    }

    /**
     * Logs through logEvent as an ACTION event with no parameters. logEventLegacy instead uses the
     * client's logLegacyEvent.
     */
    @Deprecated
    public static void logLegacyEvent(String eventId) {
        if (null != client) {
            client.logEvent(eventId, EventType.ACTION, null);
        }
    }

    @Deprecated
    public static void logEventLegacy(String eventId) {
        if (null != client) {
            client.logLegacyEvent(eventId);
        }
    }

    public static void onEventStart(String eventId) {
        if (null != client) {
            client.onEventStart(eventId);
        }
    }

    public static void onEventEnd(String event) {
        if (null != client) {
            client.onEventEnd(event);
        }
    }

    public static void logEventWithParams(String eventId, EventType type, Map<String, String> params) {
        if (null != client) {
            client.logEvent(eventId, type, params);
        }
    }

    @Deprecated
    public static void logLegacyEventWithParams(String eventId, Map<String, String> params) {
        if (null != client) {
            client.logEvent(eventId, EventType.ACTION, params);
        }
    }

    public static void updatePermissions(Permission... permissions) {
        if (null != client) {
            client.updatePermissions(permissions);
        }
    }

    /**
     * Short-circuits to false for a missing client or a null URI, so the client's handleUri never
     * receives null.
     */
    public static boolean handleUri(Uri uri) {
        return null != client && null != uri && client.handleUri(uri);
    }

    public static void onPageStart(final String page) {
        if (null != client) {
            client.onPageStart(page);
        }
    }

    public static void onPageEnd(final String page) {
        if (null != client) {
            client.onPageEnd(page);
        }
    }

    public static void flush() {
        if (null != client) {
            client.flush();
        }
    }

    /**
     * Exposed as sync, this asks the client to send whatever it holds as pending.
     */
    public static void sync() {
        if (null != client) {
            client.sendPending();
        }
    }

    public static void setLocation(double latitude, double longitude) {
        if (null != client) {
            client.setLocation(latitude, longitude);
        }
    }

    /**
     * Returns null when no client is registered, so callers must treat null as no identifier yet.
     */
    public static String getGid() {
        return null != client ? client.getGid() : null;
    }

    /**
     * The four library-only methods below are invoked by AnalyticsService for message codes 0 to
     * 3.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    static void onResume() {
        if (null != client) {
            client.onAppForeground();
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    static void onPause() {
        if (null != client) {
            client.onAppBackground();
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    static void onStop() {
        if (null != client) {
            client.onActivityStopped();
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    static void onAppBackground() {
        if (null != client) {
            client.onSessionEnd();
        }
    }
}
