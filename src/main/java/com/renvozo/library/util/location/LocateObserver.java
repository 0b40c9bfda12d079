/*
 * Callback that receives one location result, or null when none was usable.
 */
package com.renvozo.library.util.location;

/**
 * 接受Locator回调的接口
 *
 */
public interface LocateObserver {
    void onLocated(GeoPoint location);
}
