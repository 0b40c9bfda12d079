package com.renvozo.countrylocation;

/**
 * Stand-in for the maker's country-location SDK: a located country.
 */
public class LocationBean {

    private String country_code;

    public LocationBean(String countryCode) {
        this.country_code = countryCode;
    }

    public String getCountry_code() {
        return country_code;
    }

    @Override
    public String toString() {
        return "LocationBean{country_code=" + country_code + "}";
    }
}
