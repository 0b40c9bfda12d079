package com.renvozo.countrylocation;

/**
 * Stand-in for the maker's country-location SDK: request settings (kept, not sent anywhere).
 */
public class LocationParameter {

    private int buildNumber;
    private boolean debug;

    public void setBuildNumber(int buildNumber) {
        this.buildNumber = buildNumber;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
