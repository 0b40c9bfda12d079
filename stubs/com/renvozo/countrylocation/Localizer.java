package com.renvozo.countrylocation;

/**
 * Stand-in for the maker's country-location SDK: the ways a country can be found.
 */
public class Localizer {

    public enum Type {
        SIM, IP, GPS
    }
}
