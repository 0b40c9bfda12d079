package com.renvozo.library.analytics.data.handler.dispatch;

import com.renvozo.library.analytics.activity.ActivityTracker;
import com.renvozo.library.analytics.config.BaseConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the analytics SDK's dispatcher: hands a changed user id to the registered handlers.
 */
public class DataDispatcher implements ActivityTracker.Listener {
    private final List<ActivityTracker.Listener> handlers = new CopyOnWriteArrayList<>();

    public DataDispatcher(BaseConfig config) {
    }

    public void register(ActivityTracker.Listener handler) {
        handlers.add(handler);
    }

    @Override
    public void onUserIdChanged(String userId) {
        for (ActivityTracker.Listener handler : handlers) {
            handler.onUserIdChanged(userId);
        }
    }
}
