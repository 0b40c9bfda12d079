package com.renvozo.library.analytics.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.analytics.AnalyticsClient;
import com.renvozo.library.analytics.Permission;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the analytics SDK's config: the client's settings, the user id, location and
 * granted permissions, and the GID seed kept in preferences.
 */
public class BaseConfig {
    private final Context context;
    private volatile String userId;
    private volatile String legacyEvent;
    private volatile double latitude;
    private volatile double longitude;
    private final Set<Permission> permissions = EnumSet.noneOf(Permission.class);

    public BaseConfig(AnalyticsClient.ClientBuilder builder) {
        context = builder.getApplication();
    }

    public static BaseConfig create(AnalyticsClient.ClientBuilder builder) {
        return new BaseConfig(builder);
    }

    public Context getContext() {
        return context;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLegacyEvent(String eventId) {
        legacyEvent = eventId;
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public synchronized boolean hasPermission(Permission permission) {
        return permissions.contains(permission);
    }

    public synchronized void setPermissions(Permission... granted) {
        for (Permission permission : granted) {
            permissions.add(permission);
        }
    }

    /** A random seed made once and kept, so the GID stays the same across starts. */
    public String getGidSeed() {
        SharedPreferences prefs = context.getSharedPreferences("analytics_config", Context.MODE_PRIVATE);
        String seed = prefs.getString("gid_seed", null);
        if (seed == null) {
            seed = UUID.randomUUID().toString();
            prefs.edit().putString("gid_seed", seed).apply();
        }
        return seed;
    }
}
