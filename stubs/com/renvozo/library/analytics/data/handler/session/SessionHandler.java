package com.renvozo.library.analytics.data.handler.session;

import com.renvozo.library.analytics.activity.ActivityTracker;
import com.renvozo.library.analytics.config.BaseConfig;
import com.renvozo.library.analytics.data.DataSource;

/**
 * Stand-in for the analytics SDK's session handler: page ends, event starts and the app's
 * foreground/background changes are kept.
 */
public class SessionHandler implements ActivityTracker.Listener {
    private DataSource dataSource;

    public SessionHandler(BaseConfig config) {
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void onPageEnd(String page) {
        if (dataSource != null) {
            dataSource.record("page_end", page, null, null);
        }
    }

    public void onEventStart(String event) {
        if (dataSource != null) {
            dataSource.record("event_start", event, null, null);
        }
    }

    @Override
    public void onAppStateChanged(boolean foreground) {
        if (dataSource != null) {
            dataSource.record(foreground ? "session_start" : "session_end", null, null, null);
        }
    }

    /** Nothing is sent from this machine. */
    public void sendPending() {
    }
}
