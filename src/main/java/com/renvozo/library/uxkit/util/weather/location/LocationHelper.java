/*
 * Finds the device location once per round by running two sources side by side: the Baidu location
 * client and the Android LocationManager. addObserver queues a listener and starts a round only
 * when none is running. The first source to produce an outcome stops both sources, then hands the
 * result to every queued observer and empties the queue. A 30-second timer reports the stored
 * Baidu result if neither source answers first. Null reaches observers when both sources fail,
 * when the timeout finds no usable Baidu result, or when the system callback gets no location.
 */
package com.renvozo.library.uxkit.util.weather.location;

import com.renvozo.library.util.location.GeoPoint;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.bridge.CloudFilterBridge;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LocationHelper {
    public static String TAG = "mtlocation";
    private static LocationHelper instance = null;
    private static LocationClient baiduClient = null;
    /**
     * Static and shared by every instance; notifyObservers drains it, so each registration gets
     * exactly one callback.
     */
    private static ArrayList<LocationObserver> observers = new ArrayList<>();
    private static LocationManager systemLocationManager;
    /**
     * Together with providerDisabled, lets whichever failure arrives second send null, since null
     * is only sent once the other source has also failed.
     */
    private boolean baiduFailed;
    private boolean providerDisabled;
    /**
     * 上次进行百度定位的结果
     */
    private BDLocation lastBaiduLocation;
    private BDLocationListener baiduListener = new BaiduLocationCallback();
    private Timer timeoutTimer;
    private boolean locating;
    /**
     * 30000 ms is 30 seconds, the delay before the timeout reports the Baidu result.
     */
    private int timeoutMillis = 30000;
    private LocationListener systemLocationListener = new LocationListener() {

        /*
                 * 当位置改变时被回调
                 *
                 * @see android.location.LocationListener#onLocationChanged(android
                 * .location.Location)
                 */
        @Override
        public void onLocationChanged(Location location) {
            GeoPoint geoBean = null;
            try {
                // A null location skips the stop and the timer cancel but still notifies observers
                // with null.
                if (location != null) {
                    providerDisabled = false;
                    Debug.logDebug(TAG, "mNetWorkListener->onLocationChanged:" + location.getLatitude()
                            + "," + location.getLongitude());
                    //关闭定位
                    stopLocating();
                    //取消超时检测
                    timeoutTimer.cancel();
                    //告知定位监听者
                    geoBean = new GeoPoint(location.getLatitude(), location.getLongitude());
                }
                notifyObservers(geoBean);
            } catch (Exception e) {
                Debug.logException(e);
            }
        }

        /**
         * 当某个位置提供者关闭时被回调
         */
        @Override
        public void onProviderDisabled(String provider) {
            // Null is sent only if Baidu has already reported failure; otherwise the Baidu
            // callback or the timeout ends the round.
            Debug.logWarn(TAG, provider + " ->onProviderDisabled");
            providerDisabled = true;
            if (baiduFailed) {
                notifyObservers(null);
            }
        }

        /**
         * 当某个位置提供者打开时被回调
         */
        @Override
        public void onProviderEnabled(String provider) {
            Debug.logWarn(TAG, provider + " ->onProviderEnabled");
        }

        /**
         * 当位置提供者的状态发生改变时被回调
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Debug.logWarn(TAG, provider + " ->onStatusChanged: " + status);
        }
    };

    /**
     * Building the helper starts the Baidu client at once, before any observer is added.
     */
    private LocationHelper() {
        initBaiduClient();
        initLocationManager();
    }

    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * contains relies on equals, so only the same observer object counts as a duplicate; a second
     * registration of it is logged and ignored.
     */
    public void addObserver(LocationObserver observer) {
        synchronized (observers) {
            if (observers.contains(observer) == false) {
                observers.add(observer);
            } else {
                Debug.logWarn(TAG, "already register ILocateObserver=" + observer);
            }
        }
        // While a round is running, a new observer joins the queue and is answered by that round's
        // result.
        if (locating == false) {
            locating = true;
            //请求百度定位数据
            requestBaiduLocation();
            //请求系统位置信息
            requestSystemLocation();
        } else {
            Debug.logWarn(TAG, "is request locating");
        }
    }

    /**
     * The network provider is preferred over GPS. If neither is enabled, no system request is made
     * and the round ends only through Baidu or the timeout.
     */
    private void requestSystemLocation() {
        if (systemLocationManager == null) {
            initLocationManager();
        }
        if (systemLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Debug.logDebug("mtlocation", "====== location NETWORK update: ");
            providerDisabled = false;
            // Updates are requested at most every 3000 ms with a 0 m minimum distance; the
            // listener stops them after the first fix.
            systemLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 3000, 0,
                    systemLocationListener);
        } else if (systemLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Debug.logDebug("mtlocation", "====== location GPS update: ");
            systemLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 3000, 0,
                    systemLocationListener);
        }
    }

    /**
     * Clears the failure flag, registers the callback, asks for one fix and arms a fresh timer
     * whose task runs on the timer's own thread, so observers may be called off the main thread.
     */
    private void requestBaiduLocation() {
        Debug.logDebug(TAG, "requestBaiduLocation ");
        baiduFailed = false;
        if (baiduClient == null) {
            initBaiduClient();
        }
        baiduClient.registerLocationListener(baiduListener);
        baiduClient.requestLocation();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            //超时回调当前结果
            @Override
            public void run() {
                notifyBaiduResult();
            }
        }, timeoutMillis);
    }

    /**
     * Ends the round and turns the stored Baidu result into a point only if its type is a network
     * or GPS fix and both coordinates are positive. For example, 39.9 and 116.4 give a point,
     * while a longitude of -0.1 gives null.
     */
    private void notifyBaiduResult() {
        stopLocating();
        GeoPoint geoBean = null;
        if (lastBaiduLocation != null && isAcceptedCode(lastBaiduLocation.getLocType())) {
            double lat = lastBaiduLocation.getLatitude();
            double lon = lastBaiduLocation.getLongitude();
            if (lat > 0 && lon > 0) {
                geoBean = new GeoPoint(lat, lon);
            }
        }
        notifyObservers(geoBean);
    }

    private boolean isAcceptedCode(int errorCode) {
        //根据error code 判断结果的有效性
        return (errorCode == BDLocation.TypeNetWorkLocation || errorCode == BDLocation.TypeGpsLocation);
    }

    /**
     * Acts only when both the Baidu client and the system manager exist; otherwise locating stays
     * true and addObserver will not start a new round.
     */
    public void stopLocating() {
        if (baiduClient != null && systemLocationManager != null) {
            baiduClient.stop();
            try {
                systemLocationManager.removeUpdates(systemLocationListener);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            locating = false;
        }
    }

    /**
     * Drops the client and the singleton so the next getInstance builds and starts a new client;
     * queued observers are kept because the list is static.
     */
    public static void release() {
        if (instance != null) {
            instance.stopLocating();
        }
        baiduClient = null;
        instance = null;
    }

    /**
     * Uses the application context so the client does not hold an Activity, asks for gcj02
     * coordinates with address data, and starts the client right away.
     */
    private static void initBaiduClient() {
        baiduClient = new LocationClient(BaseApplication.getApplication().getApplicationContext());
        //配置百度定位参数
        LocationClientOption option = new LocationClientOption();
        option.setLocationNotify(false);
        option.setCoorType("gcj02");
        option.setScanSpan(60 * 1000);
        option.setIsNeedAddress(true);
        option.setIgnoreKillProcess(false);
        option.setTimeOut(30 * 1000);
        option.setPriority(2);

        baiduClient.setLocOption(option);
        baiduClient.start();
    }

    private static void initLocationManager() {
        systemLocationManager = (LocationManager) BaseApplication.getApplication().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The queue is copied and cleared under the lock, and observers are called outside it. That
     * lets a callback register again without deadlock and without changing the list being
     * iterated. Null entries are skipped.
     */
    public void notifyObservers(GeoPoint geoBean) {
        ArrayList<LocationObserver> current;
        synchronized (observers) {
            current = new ArrayList<>(observers);
            observers.clear();
        }
        for (int i = 0; i < current.size(); i++) {
            LocationObserver observer = current.get(i);
            if (observer != null) {
                observer.onLocationUpdate(geoBean);
            }
        }
    }

    /**
     * Builds a debug text of the Baidu result; speed and satellites are added for GPS fixes,
     * address and city for network fixes.
     */
    private String formatLocation(BDLocation location) {
        StringBuffer sb = new StringBuffer(256);
        sb.append("time : ");
        sb.append(location.getTime());
        sb.append("\nerror code : ");
        sb.append(location.getLocType());
        sb.append("\nlatitude : ");
        sb.append(location.getLatitude());
        sb.append("\nlontitude : ");
        sb.append(location.getLongitude());
        sb.append("\nradius : ");
        sb.append(location.getRadius());
        if (location.getLocType() == BDLocation.TypeGpsLocation) {
            sb.append("\nspeed : ");
            sb.append(location.getSpeed());
            sb.append("\nsatellite : ");
            sb.append(location.getSatelliteNumber());
        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
            sb.append(" " + location.getCity());
            sb.append(" " + location.getCityCode());
        }
        return sb.toString();
    }

    private class BaiduLocationCallback implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // The client is stopped after each callback so every request yields a single result.
            if (baiduClient != null) {
                //单次定位 需关闭
                baiduClient.stop();
            }
            if (bdLocation == null) {
                baiduFailed = true;
                // Null is sent only if the system provider was reported disabled; otherwise the
                // system listener or the timeout ends the round.
                if (providerDisabled) {
                    notifyObservers(null);
                }
            } else {
                //百度定位服务回调
                CloudFilterBridge.pushLocation(bdLocation.getAddress().address, bdLocation.getAddress().province);
                baiduFailed = false;
                lastBaiduLocation = bdLocation;
                String resultLocation = formatLocation(bdLocation);
                Debug.logDebug(TAG, "BdLocation: onReceiveLocation" + resultLocation);
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                }
                // Any non-null result ends the round here; notifyBaiduResult decides between a
                // point and null from the type code and coordinates.
                notifyBaiduResult();
            }
        }
    }
}
