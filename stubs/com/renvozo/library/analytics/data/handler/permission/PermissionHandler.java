package com.renvozo.library.analytics.data.handler.permission;

import com.renvozo.library.analytics.activity.ActivityTracker;
import com.renvozo.library.analytics.config.BaseConfig;

/**
 * Stand-in for the analytics SDK's permission handler. Plain: no device data is collected here.
 */
public class PermissionHandler implements ActivityTracker.Listener {

    public PermissionHandler(BaseConfig config) {
    }

    public void onWifiPermissionUpdated() {
    }
}
