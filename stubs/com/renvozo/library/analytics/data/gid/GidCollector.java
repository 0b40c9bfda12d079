package com.renvozo.library.analytics.data.gid;

import com.renvozo.library.analytics.activity.ActivityTracker;
import com.renvozo.library.analytics.config.BaseConfig;

/**
 * Stand-in for the analytics SDK's GID collector. Plain: the GID comes from the local seed only.
 */
public class GidCollector implements ActivityTracker.Listener {

    public GidCollector(BaseConfig config) {
    }
}
