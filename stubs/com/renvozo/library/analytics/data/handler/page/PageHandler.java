package com.renvozo.library.analytics.data.handler.page;

import com.renvozo.library.analytics.activity.ActivityTracker;
import com.renvozo.library.analytics.config.BaseConfig;
import com.renvozo.library.analytics.data.DataSource;

/**
 * Stand-in for the analytics SDK's page handler: page starts and page events are kept.
 */
public class PageHandler implements ActivityTracker.Listener {
    private DataSource dataSource;

    public PageHandler(BaseConfig config) {
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void handlePageStart(String page) {
        if (dataSource != null) {
            dataSource.record("page_start", page, null, null);
        }
    }

    public void handlePageEvent(String name) {
        if (dataSource != null) {
            dataSource.record("page_event", name, null, null);
        }
    }
}
