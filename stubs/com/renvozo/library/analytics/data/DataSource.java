package com.renvozo.library.analytics.data;

import com.renvozo.library.analytics.activity.ActivityTracker;
import com.renvozo.library.analytics.config.BaseConfig;
import com.renvozo.library.analytics.data.handler.location.LocationHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's data store. Plain: sending is outside this machine, so every
 * record (event, page, session, uri, user id) is kept locally, in memory for the process, and
 * {@link #records()} gives them back oldest first.
 */
public class DataSource implements ActivityTracker.Listener {

    /** One kept record: its kind, name, event type and params. */
    public static class Record {
        public final String kind;
        public final String name;
        public final String type;
        public final Map<String, String> params;
        public final long time = System.currentTimeMillis();

        Record(String kind, String name, String type, Map<String, String> params) {
            this.kind = kind;
            this.name = name;
            this.type = type;
            this.params = params == null ? null : new java.util.HashMap<>(params);
        }

        @Override
        public String toString() {
            return kind + ":" + name + (params == null ? "" : params.toString());
        }
    }

    private static final List<Record> RECORDS = Collections.synchronizedList(new ArrayList<Record>());

    public DataSource(BaseConfig config, LocationHandler locationHandler) {
    }

    public void record(String kind, String name, String type, Map<String, String> params) {
        RECORDS.add(new Record(kind, name, type, params));
    }

    public static List<Record> records() {
        synchronized (RECORDS) {
            return new ArrayList<>(RECORDS);
        }
    }

    @Override
    public void onUserIdChanged(String userId) {
        record("user_id", userId, null, null);
    }

    public void onNetworkPermissionUpdated() {
    }

    /** Nothing is sent from this machine; records stay where they are. */
    public void requestNetworkSync() {
    }
}
