/*
 * Holds a location as up to three nested levels (country, province and city), each with an integer
 * id and a display name. The id-based constructor builds only the levels it can reach from the
 * top, and names stay null until PlaceLoader.fillPlaceNames copies them in from the loaded tables.
 * getText and getTextTwoSpace then join the names. Country and Province also act as tree nodes for
 * PlaceLoader, which fills provinceArrayList and cityArrayList and sorts them through compareTo.
 * Equality at each level goes by id, never by name.
 */
package com.renvozo.mtcommunity.common.utils.location;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class Place implements Serializable {
    public Country country;
    public Province province;
    public City city;

    public Place(Country country, Province province, City city) {
        this.country = country;
        this.province = province;
        this.city = city;
    }

    /**
     * A level is kept only when its id is positive and every level above it was kept. So Place(3,
     * 0, 12) yields a country alone and drops the city id because no province exists. Null or
     * non-positive ids leave their fields null.
     */
    public Place(Integer countryId, Integer provinceId, Integer cityId) {
        if (countryId != null && countryId > 0) {
            country = new Country((int) countryId);

            if (provinceId != null && provinceId > 0) {
                province = new Province((int) provinceId);

                if (cityId != null && cityId > 0) {
                    city = new City((int) cityId);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "Place{" +
                "country=" + country +
                ", province=" + province +
                ", city=" + city +
                '}';
    }

    /**
     * Joins the names top down with one space. A province name is added only if it is non-empty,
     * and a city name only after a province name was added, so a city under an empty-named
     * province never shows. Returns an empty string when country is null.
     */
    public String getText() {
        StringBuilder builder = new StringBuilder();

        if (country != null) {
            builder.append(country.name);

            if (province != null && !TextUtils.isEmpty(province.name)) {
                builder.append(" " + province.name);

                if (city != null && !TextUtils.isEmpty(city.name)) {
                    builder.append(" " + city.name);
                }
            }
        }

        return builder.toString();
    }
    /**
     * Uses the same selection rules as getText but separates the names with two spaces.
     */
    public String getTextTwoSpace() {
        StringBuilder builder = new StringBuilder();

        if (country != null) {
            builder.append(country.name);

            if (province != null && !TextUtils.isEmpty(province.name)) {
                builder.append("  " + province.name);

                if (city != null && !TextUtils.isEmpty(city.name)) {
                    builder.append("  " + city.name);
                }
            }
        }

        return builder.toString();
    }
    /**
     * Compares the levels from the top down. Country, province and city match by id. Where either side lacks
     * a level, that level must be null on both sides.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof Place) {
            Place temp = (Place) obj;
            // Example: both sides have country 1 and province 4, one has city 9 and the other
            // none, so the code reaches temp.city == city and returns false.
            if (temp.country != null && country != null) {
                if (!country.equals(temp.country)) {
                    return false;
                }

                if (temp.province != null && province != null) {
                    if (temp.province.id != province.id) {
                        return false;
                    }
                    if (temp.city != null && city != null) {
                        return temp.city.id == city.id;
                    }
                    return temp.city == city;
                }
                return temp.province == province;
            }
            return temp.country == country;
        }
        // Anything that is not a Place falls back to identity comparison.
        return super.equals(obj);
    }
    /**
     * Node of the country table. PlaceLoader sets id and name after calling the no-argument
     * constructor, then fills provinceArrayList with this country's provinces sorted by id.
     */
    public static class Country implements Serializable, Comparable {
        public int id;
        public String name;

        public ArrayList<Province> provinceArrayList = new ArrayList<>();

        public Country(int id) {
            this.id = id;
        }

        public Country() {

        }

        @Override
        public int compareTo(Object another) {
            // Orders by ascending id, as Collections.sort in PlaceLoader relies on; a non-Country
            // argument compares as equal.
            if (another instanceof Country) {
                return id - ((Country) another).id;
            }
            return 0;
        }

        @Override
        public String toString() {
            return "Country{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object obj) {
            // Matches by id alone, so two countries with different names but the same id are
            // equal.
            if (obj != null && obj instanceof Country) {
                return ((Country) obj).id == id;
            }

            return super.equals(obj);
        }
    }

    /**
     * Mirrors Country one level down; cityArrayList holds the cities parsed for this province,
     * sorted by id.
     */
    public static class Province implements Serializable, Comparable {
        public String name;
        public int id;

        public ArrayList<City> cityArrayList = new ArrayList<>();

        public Province() {
        }

        public Province(int id) {
            this.id = id;
        }

        @Override
        public int compareTo(Object another) {
            if (another instanceof Province) {
                return id - ((Province) another).id;
            }
            return 0;
        }

        @Override
        public String toString() {
            return "Province{" +
                    "name='" + name + '\'' +
                    ", id=" + id +
                    '}';
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof Province) {
                return ((Province) obj).id == id;
            }

            return super.equals(obj);
        }
    }

    /**
     * Leaf level with only an id and a name, using the same id-based ordering and equality as the
     * levels above.
     */
    public static class City implements Serializable, Comparable {
        public String name;
        public int id;

        @Override
        public int compareTo(Object another) {
            if (another instanceof City) {
                return id - ((City) another).id;
            }
            return 0;
        }

        public City(int id) {
            this.id = id;
        }

        public City() {

        }

        @Override
        public String toString() {
            return "City{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof City) {
                return ((City) obj).id == id;
            }

            return super.equals(obj);
        }
    }
}
