package com.renvozo.library.uxkit.util.weather.location;

import com.renvozo.library.util.location.GeoPoint;

/**
 * Called once per registration, with a GeoPoint or with null when locating failed.
 */
public interface LocationObserver {
    //获取到定位结果通知的接口方法
    void onLocationUpdate(GeoPoint geoPoint);
}
