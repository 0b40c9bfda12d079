package com.renvozo.library.analytics.data.handler.location;

import com.renvozo.library.analytics.config.BaseConfig;
import com.renvozo.library.analytics.data.DataSource;

/**
 * Stand-in for the analytics SDK's location handler. Plain: no location is collected here.
 */
public class LocationHandler {

    public LocationHandler(BaseConfig config) {
    }

    public void setDataSource(DataSource dataSource) {
    }
}
