package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's location callback.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
