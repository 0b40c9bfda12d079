package com.renvozo.library.util.location;

/**
 * Describe a geography point includes latitude and longitude etc.
 */
public class GeoPoint {

    private double latitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    private double longitude;

    private String label;

    private LocationInfo info;

    public GeoPoint() {

    }

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setInfo(LocationInfo info) {
        this.info = info;
    }

    /**
     * to detect this point is whether valid or not
     */
    public boolean isValid() {
        // Both ranges are inclusive. NaN fails every comparison and so is invalid. The no-argument
        // constructor gives (0, 0), which passes.
        return (latitude >= -90 && latitude <= 90) && (longitude >= -180 && longitude <= 180);
    }
}
