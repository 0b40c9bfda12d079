package com.renvozo.library.analytics;

import android.net.Uri;

import java.util.Map;

/**
 * Stand-in for the analytics SDK's client in other processes. Plain: no other process of the app
 * runs here, so it reports nothing.
 */
class SubAnalyticsClient extends AnalyticsClient {

    SubAnalyticsClient(ClientBuilder builder) {
        super(builder);
    }

    @Override
    protected void onAppForeground() {
    }

    @Override
    protected void onAppBackground() {
    }

    @Override
    protected void onActivityStopped() {
    }

    @Override
    protected void onSessionEnd() {
    }

    @Override
    public void onPageStart(String page) {
    }

    @Override
    public void onPageEnd(String page) {
    }

    @Override
    public void onEventStart(String event) {
    }

    @Override
    public void setUserId(String userId) {
    }

    @Override
    public void logLegacyEvent(String eventId) {
    }

    @Override
    public void setLocation(double latitude, double longitude) {
    }

    @Override
    public void logEvent(String eventId, EventType type, Map<String, String> params) {
    }

    @Override
    public void onEventEnd(String event) {
    }

    @Override
    public void updatePermissions(Permission... permissions) {
    }

    @Override
    public void flush() {
    }

    @Override
    public void sendPending() {
    }

    @Override
    public boolean handleUri(Uri uri) {
        return false;
    }

    @Override
    protected String getGid() {
        return null;
    }
}
