/*
 * Runs country lookup through a CountryLocator that tries SIM, IP and GPS sources. A successful
 * result is stored as the refresh time and the country code and then passed on to the current
 * LocationCallback. A failure or timeout is reported as onLocateFailed. locateIfStale starts a
 * lookup only when the last success is more than a day old.
 */
package com.renvozo.util.location;

import com.renvozo.countrylocation.CountryLocator;
import com.renvozo.countrylocation.Localizer;
import com.renvozo.countrylocation.LocationBean;
import com.renvozo.countrylocation.LocationListener;
import com.renvozo.countrylocation.LocationParameter;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.util.prefs.SharedPrefs;

public class CountryLocationManager {
    private CountryLocator locator;
    private LocationCallback callback;

    public CountryLocationManager() {
        LocationParameter param = new LocationParameter();
        param.setBuildNumber(AppConfig.getBuildNumber());
        param.setDebug(false);
        // Location sources are given as SIM, IP and GPS.
        locator = new CountryLocator(BaseApplication.getApplication(), param,
                new Localizer.Type[]{Localizer.Type.SIM, Localizer.Type.IP, Localizer.Type.GPS});
        locator.setLocationListener(new LocationListener() {

            @Override
            public void onLocationChanged(double latitude, double longitude) {
            }

            @Override
            public void onLocationSuccess(Localizer.Type locationBy, String address, LocationBean locationBean) {
                Debug.debug("LocationManager", "type:" + locationBy.name() + "  locationBean" + locationBean);
                if (locationBean != null) {
                    // The refresh time is saved only on a success with a non-null result, so after
                    // a failure the next locateIfStale tries again.
                    saveRefreshTime();
                    CountryCodeUtil.saveCountryCode(locationBean.getCountry_code());
                    if (callback != null) {
                        callback.onLocated(locationBy, address, locationBean);
                    }
                }
            }

            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.onLocateFailed();
                }
            }

            // A timeout is reported to the callback the same way as a failure.
            @Override
            public void onTimeout() {
                if (callback != null) {
                    callback.onLocateFailed();
                }
            }
        });
    }

    public void startLocating(LocationCallback callback) {
        // Replaces any earlier callback, so only the latest caller hears about a result that
        // arrives later.
        this.callback = callback;
        locator.startLocate();
    }

    public void locateIfStale() {
        if (isRefreshDue()) {
            // A null callback still refreshes the stored country code and refresh time.
            startLocating(null);
        }
    }


    /**
     * save the current system time as the time of the last locate.
     */
    private void saveRefreshTime() {
        SharedPrefs.putLong(BaseApplication.getApplication(), "key_location_refresh_time", System.currentTimeMillis());
    }

    /**
     * Check if it is the time to refresh the location info
     */
    private boolean isRefreshDue() {
        long last = SharedPrefs.getLong(BaseApplication.getApplication(), "key_location_refresh_time");
        long now = System.currentTimeMillis();
        // Due after more than 86,400,000 ms, which is 24 hours since the last successful locate.
        return now - last > 24 * 60 * 60 * 1000;
    }
}
