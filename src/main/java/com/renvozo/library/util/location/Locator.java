/*
 * Runs two location sources for each request, Android's LocationManager network provider and the
 * Baidu LocationClient, and delivers one result to every observer waiting at that moment.
 * requestLocationWithTimeout registers the observer, starts both sources and arms a Timer. A
 * listener result or the timer firing calls notifyObservers, which cancels the timer, empties the
 * observer list and calls each observer once. The two pending flags let each listener judge
 * whether the other source is still in play. Requests, the timeout task and notification all lock
 * on the Locator instance.
 */
package com.renvozo.library.util.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClient;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定位功能。
 * <p/>
 * 用法: 通过Locator.getInstance()获取实例，调用requestLocation()注册LocateObserver回调
 * </p>
 *
 */
public class Locator {

    public static String TAG = "locate";
    /**
     * Created lazily by getInstance() only; LocatorBuilder makes separate instances that are not
     * stored here.
     */
    private static Locator instance = null;
    private LocationManager locationManager;
    /**
     * Each callback first removes this listener's updates, so one request takes at most one fix
     * from the network provider.
     */
    private LocationListener googleListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            stopGoogleLocation();
            // baiduPending is true when Baidu was never started or its last result was null or
            // unusable. In that case this fix, or null, ends the request at once.
            if (baiduPending) {
                // baidu未得到有效定位
                locating = false;
                GeoPoint gp = null;
                if (location != null) {
                    googlePending = false;
                    gp = new GeoPoint(location.getLatitude(),
                            location.getLongitude());
                } else {
                    googlePending = true;
                }
                notifyObservers(gp);
            } else {
                // baidu已得到有效定位
                if (location != null) {
                    googlePending = false;
                    stopBaiduLocation();
                    GeoPoint gp = new GeoPoint(location.getLatitude(),
                            location.getLongitude());
                    notifyObservers(gp);
                }
            }

        }

        @Override
        public void onProviderDisabled(String provider) {
            Debug.warn(TAG, "google onProviderDisabled provider=" + provider);
            // Marks this source as out; if Baidu is out too, the request ends with a null result.
            googlePending = true;
            if (baiduPending) {
                notifyObservers((GeoPoint) null);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            Debug.warn(TAG, "google onProviderEnabledr provider->"
                    + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status,
                Bundle extras) {
            Debug.warn(TAG, "google onStatusChanged->provider="
                    + provider + " status=" + status);
        }
    };

    /**
     * Stays null when the builder disables Baidu; every use checks for null.
     */
    private LocationClient baiduClient = null;
    private BDLocationListener baiduListener = new BaiduListener();
    /**
     * Holds the latest Baidu callback value, which the timeout reports as its fallback.
     */
    private BDLocation lastBaiduLocation;

    /**
     * Java Timer 会创建非守护线程 导致应用结束时，进程无法关闭。
     * */
    private Timer timer;

    private boolean useGoogle = false;
    private boolean useBaidu = false;
    /** baidu未得到有效定位，则为True，表示当google有效时以google定位为准*/
    private boolean baiduPending = true;
    /** google未得到有效定位，则为True，表示当baidu有效时以baidu定位为准*/
    private boolean googlePending = true;

    /**
     * True from the start of a request until a result is delivered; while it is true, new requests
     * only queue their observer and return false.
     */
    private boolean locating;

    /**
     * Observers waiting on the current request. The list is emptied on each notification, so each
     * registration gets at most one callback.
     */
    private final ArrayList<LocateObserver> observers = new ArrayList<LocateObserver>();

    /**
     * Used by getInstance(); sets up both sources.
     */
    private Locator() {
        initBaiduClient();
        initLocationManager();
    }

    /**
     * Reached through LocatorBuilder. Rejects a setup with neither source and leaves the client or
     * manager null for a disabled one.
     */
    private Locator(boolean useGoogle, boolean useBaidu) {
        if (!useBaidu && !useGoogle) {
            throw new IllegalArgumentException(
                    "Without locate server work, must with google or baidu.");
        }

        if (useGoogle) {
            initLocationManager();
        }

        if (useBaidu) {
            initBaiduClient();
        }
    }

    /**
     * Double-checked creation under the class lock; every later call returns the same instance.
     */
    public static Locator getInstance() {
        if (instance == null) {
            synchronized (Locator.class) {
                if (instance == null) {
                    instance = new Locator();
                }
            }
        }
        return instance;
    }

    /**
     * 排除(1.0, 1.0)及Double.MIN_VALUE这类无效坐标
     */
    private static boolean isUsableCoordinate(double lat, double lon) {
        // Both checks compare exactly, so a point such as (1.0, 1.0000001) passes.
        if ((lat == 1.0) && (lon == 1.0)) {
            return false;
        }
        if (lat == Double.MIN_VALUE || lon == Double.MIN_VALUE) {
            return false;
        }
        return true;
    }

    /**
     * Obtain user's Google/Baidu Location by system service;
     *
     * @param observer
     *            定位结果回调
     * @param milliseconds 请求位置的最长等待时间
     * @return 已经开始定位 true /正在定位 false
     */
    public synchronized boolean requestLocationWithTimeout(LocateObserver observer, int milliseconds) {
        boolean result = true;
        Debug.debug(TAG, "requestLocation");
        // An observer already waiting is not added again, so it still receives only one callback.
        if (!observers.contains(observer)) {
            observers.add(observer);
        } else {
            Debug.warn(TAG,
                    "already register ILocateObserver=" + observer);
        }
        // cancelTimeout resets locating to false, so it must run before locating is set to true.
        if (locating == false) {
            cancelTimeout();
            locating = true;
            // Baidu starts first so baiduPending is already false by the time a disabled network
            // provider is detected. Because of that, startGoogleLocation does not end the request
            // with null.
            startBaiduLocation();
            startGoogleLocation();
            // Each request gets a fresh Timer. The task compares it with the field, so a task
            // whose timer was cancelled and nulled by a notification returns without acting.
            final Timer requestTimer = new Timer();
            timer = requestTimer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (Locator.this) {
                        if (timer != requestTimer) {
                            return;
                        }
                        // On timeout both sources stop and the last Baidu value is reported;
                        // notifyObservers turns a missing or unusable one into null.
                        stopBaiduLocation();
                        stopGoogleLocation();
                        GeoPoint gp = null;
                        if (lastBaiduLocation != null) {
                            gp = new GeoPoint(lastBaiduLocation.getLatitude(),
                                    lastBaiduLocation.getLongitude());
                        }
                        notifyObservers(gp);
                    }
                }
            }, milliseconds);
        } else {
            Debug.warn(TAG,
                    "requestLocation while locating = true");
            result = false;
        }
        return result;
    }

    public boolean requestLocation(LocateObserver observer){
        // Waits at most 10000 ms, that is 10 seconds.
        return requestLocationWithTimeout(observer, 10000);
    }

    private void startGoogleLocation() {
        if (locationManager != null) {
            try {
                // Updates are requested only when the network provider is enabled. With minTime 0
                // and minDistance 0, the first fix arrives as soon as available, and the listener
                // then removes itself.
                final boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if(gpsEnabled){
                    Debug.debug(TAG, "----- begin GoogleLocation ------");
                    long minTime = 0L;
                    float minDistance = 0.f;
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            minTime, minDistance, googleListener);
                    // Marks the network source as active, so a later Baidu result ends the request
                    // only if it is usable.
                    googlePending = false;
                }else {
                    Debug.warn(TAG, "isProviderEnabled NETWORK_PROVIDER false");
                    // With the provider off and Baidu not running, the request ends at once with
                    // null.
                    if (baiduPending) {
                        notifyObservers((GeoPoint) null);
                    }
                }
            } catch (Exception e) {
                // Any exception, such as one for a missing permission, is only logged and leaves
                // googlePending unchanged.
                Debug.printStackTrace(e);
            }
        }
    }

    private void startBaiduLocation() {
        if (baiduClient != null) {
            // baiduPending is cleared at start, before any fix, so the network listener treats
            // Baidu as still active.
            baiduPending = false;
            baiduClient.registerLocationListener(baiduListener);
            // start() is skipped when the client is already running from an earlier request.
            if (!baiduClient.isStarted()) {
                baiduClient.start();
                Debug.debug(TAG, "----- begin BaiduLocation ------");
            }
        }
    }

    private void stopBaiduLocation() {
        if (baiduClient != null) {
            baiduClient.stop();
        }
    }

    private void cancelTimeout() {
        if (timer != null) {
            // purge drops the cancelled task. Clearing locating below returns the Locator to idle
            // after every notification.
            timer.cancel();
            timer.purge();
            timer = null;
        }
        locating = false;
    }

    private void stopGoogleLocation() {
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(googleListener);
            } catch (Exception e) {
                Debug.printStackTrace(e);
            }
        }
    }

    private void initBaiduClient() {
        baiduClient = new LocationClient(BaseApplication.getApplication()
                .getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        // Uses battery-saving mode and gcj02 coordinates, and requests addresses so toGeoPoint can
        // fill LocationInfo. The scan span is 30000 ms and the client timeout 10000 ms, though the
        // listener stops the client after its first result.
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setCoorType("gcj02");
        option.setScanSpan(30000);
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setTimeOut(10000);
        baiduClient.setLocOption(option);
    }

    private void initLocationManager() {
        locationManager = (LocationManager) BaseApplication.getApplication()
                .getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * 使所有等待调用的Observer接收到定位结果。
     */
    public synchronized void notifyObservers(GeoPoint location) {
        // Cancelling first makes the Locator idle before any observer runs, so an observer may
        // start a new request from its callback.
        cancelTimeout();
        synchronized (observers) {
            // The list is copied and then cleared, so observers registered during these callbacks
            // wait for the next result instead of receiving this one.
            ArrayList<LocateObserver> current = new ArrayList<LocateObserver>(observers);
            observers.clear();
            for (LocateObserver observer : current) {
                if (observer != null) {
                    // Null observers are skipped, and a null or unusable location reaches every
                    // observer as null.
                    if (null != location
                            && isUsableCoordinate(location.getLatitude(), location.getLongitude())) {
                        observer.onLocated(location);
                    } else {
                        observer.onLocated(null);
                    }
                }
            }
        }
    }

    private class BaiduListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // The client stops on its first result, and the value is stored for the timeout
            // fallback.
            stopBaiduLocation();
            Debug.debug(TAG,"---- BDLocationListener  onReceiveLocation-----");
            Locator.this.lastBaiduLocation = location;

            // googlePending is true when the network provider was not started, was disabled or
            // returned null. Baidu then decides alone: its result, even null, ends the request.
            if (googlePending) {
                // google未有有效定位
                locating = false;
                if(location == null){
                    baiduPending = true;
                    notifyObservers((GeoPoint) null);
                } else {
                    baiduPending = false;
                    GeoPoint gp = toGeoPoint(location);
                    notifyObservers(gp);
                }
            } else {
                // google已经有有效定位
                if(location == null){
                    baiduPending = true;
                }else if (isUsableCoordinate(location.getLatitude(), location.getLongitude())) {
                    stopGoogleLocation();
                    baiduPending = false;
                    GeoPoint gp = toGeoPoint(location);
                    notifyObservers(gp);
                } else {
                    baiduPending = true;
                }
            }
        }
    }

    /**
     * Copies the coordinates, uses the address text as the label and fills LocationInfo from the
     * address parts; returns null for null input.
     */
    private GeoPoint toGeoPoint(BDLocation location) {
        GeoPoint gp = null;
        if (location != null) {
            gp = new GeoPoint(location.getLatitude(), location.getLongitude());
            gp.setLabel(location.getAddrStr());
            LocationInfo info = new LocationInfo.LocationInfoBuilder()
                    .setCity(location.getCity())
                    .setCityCode(location.getCityCode())
                    .setCountry(location.getCountry())
                    .setCountryCode(location.getCountryCode())
                    .setProvince(location.getProvince())
                    .setDistrict(location.getDistrict())
                    .setStreet(location.getStreet())
                    .setStreetNumber(location.getStreetNumber())
                    .build();
            gp.setInfo(info);
        }
        return gp;
    }

    /**
     * Creates a Locator separate from the getInstance() singleton, with the sources chosen by its
     * two flags.
     */
    public static class LocatorBuilder {
        /** 启用Google定位服务, 默认启动 */
        private boolean googleEnabled = true;

        /** 启动baidu定位服务， 默认启动*/
        private boolean baiduEnabled = true;

        private boolean debugMode = false;

        public Locator build() {
            return new Locator(googleEnabled, baiduEnabled);
        }
    }
}
