package com.renvozo.library.analytics.data.handler.event;

import com.renvozo.library.analytics.EventType;
import com.renvozo.library.analytics.activity.ActivityTracker;
import com.renvozo.library.analytics.config.BaseConfig;
import com.renvozo.library.analytics.data.DataSource;

import java.util.Map;

/**
 * Stand-in for the analytics SDK's event handler: each event is kept by the data store with its
 * name, type and params.
 */
public class EventHandler implements ActivityTracker.Listener {
    private DataSource dataSource;

    public EventHandler(BaseConfig config) {
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void logEvent(String eventId, EventType type, Map<String, String> params) {
        if (dataSource != null) {
            dataSource.record("event", eventId, type == null ? null : type.toString(), params);
        }
    }
}
