package com.renvozo.library.analytics.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.analytics.activity.ActivityTracker;
import com.renvozo.library.analytics.config.BaseConfig;
import com.renvozo.library.analytics.data.handler.location.LocationHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the analytics SDK's data store. Plain: sending is outside this machine, so every
 * record is kept locally, in the preferences file {@link #PREFS_NAME} under {@link #KEY_EVENTS},
 * as a JSON array of objects {kind, name, type, params, time}.
 */
public class DataSource implements ActivityTracker.Listener {
    public static final String PREFS_NAME = "analytics_events";
    public static final String KEY_EVENTS = "events";

    private final BaseConfig config;

    public DataSource(BaseConfig config, LocationHandler locationHandler) {
        this.config = config;
    }

    public synchronized void record(String kind, String name, String type, Map<String, String> params) {
        SharedPreferences prefs = config.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            JSONArray events = new JSONArray(prefs.getString(KEY_EVENTS, "[]"));
            JSONObject event = new JSONObject();
            event.put("kind", kind);
            event.put("name", name);
            event.put("type", type);
            if (params != null) {
                event.put("params", new JSONObject(params));
            }
            event.put("time", System.currentTimeMillis());
            events.put(event);
            prefs.edit().putString(KEY_EVENTS, events.toString()).apply();
        } catch (JSONException e) {
            // a record that can't be written is dropped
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
