package com.renvozo.countrylocation;

/**
 * Stand-in for the maker's country-location SDK: locate results.
 */
public interface LocationListener {

    void onLocationChanged(double latitude, double longitude);

    void onLocationSuccess(Localizer.Type locationBy, String address, LocationBean locationBean);

    void onFailed();

    void onTimeout();
}
