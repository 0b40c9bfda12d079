package com.renvozo.library.analytics.data.handler.uri;

import com.renvozo.library.analytics.activity.ActivityTracker;
import com.renvozo.library.analytics.config.BaseConfig;
import com.renvozo.library.analytics.data.DataSource;

/**
 * Stand-in for the analytics SDK's uri handler: each route that opened the app is kept.
 */
public class UriHandler implements ActivityTracker.Listener {
    private DataSource dataSource;

    public UriHandler(BaseConfig config) {
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void handle(String route) {
        if (dataSource != null) {
            dataSource.record("uri", route, null, null);
        }
    }
}
