package com.renvozo.library.uxkit.util.weather.location;

/**
 * Called once per registration, with a GeoBean or with null when locating failed.
 */
public interface LocationObserver {
    //获取到定位结果通知的接口方法
    void onLocationUpdate(GeoBean gb);
}
