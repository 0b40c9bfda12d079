package com.renvozo.library.analytics.activity;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the analytics SDK's activity tracker: counts started activities and tells its
 * listeners when the app comes to the foreground or leaves it.
 */
public class ActivityTracker {

    public interface Listener {
        default void onAppStateChanged(boolean foreground) {
        }

        default void onUserIdChanged(String userId) {
        }
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int startedCount;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void onActivityCreated() {
    }

    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            for (Listener listener : listeners) {
                listener.onAppStateChanged(true);
            }
        }
    }

    public void onActivityStopped() {
        if (startedCount > 0 && --startedCount == 0) {
            for (Listener listener : listeners) {
                listener.onAppStateChanged(false);
            }
        }
    }

    public void onActivityDestroyed() {
    }

    public void onTrimMemory(int level) {
    }

    /** Records are written as they come, so there is nothing to flush. */
    public void flush() {
    }
}
