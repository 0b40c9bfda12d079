/*
 * Loads country, province and city tables from a JSON asset chosen by the app language and caches
 * one sorted list per language in static fields. getCountries and fillPlaceNames both map the
 * current language code to a cache list and asset name, and both run under one shared lock.
 * Loading in loadCountries is retried while a list is empty and skipped once it holds entries.
 * Parsing goes from loadCountries to parseProvinces to parseCities, sorting each level by id, and
 * fillPlace then walks the cached tree by id to copy names into a Place.
 */
package com.renvozo.mtcommunity.common.utils.location;

import android.content.Context;
import android.content.res.AssetManager;

import com.renvozo.mtxx.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceLoader {
    /**
     * Per-language caches that this class never clears. Every access inside this class happens
     * under lock, but getCountries hands the cached list itself to callers.
     */
    private static final List<Place.Country> cnCountries = Collections.synchronizedList(new ArrayList<Place.Country>());
    private static final List<Place.Country> enCountries = new ArrayList<>();
    private static final List<Place.Country> twCountries = new ArrayList<>();
    private static final List<Place.Country> idCountries = new ArrayList<>();
    private static final List<Place.Country> thCountries = new ArrayList<>();
    private static final List<Place.Country> viCountries = new ArrayList<>();

    private static final Object lock = new Object();

    /**
     * The returned list is the shared cache, so changes a caller makes to it affect every later
     * call. An unreadable asset yields an empty list.
     */
    public static List<Place.Country> getCountries(Context context) {
        synchronized (lock) {
            List<Place.Country> countries;
            // Only codes 1, 2, 6, 7 and 8 have their own asset; any other code uses CityCode_EN.
            // fillPlaceNames repeats the same mapping, so both methods share one cache per
            // language.
            switch (AppConfig.getInstance().getAppLanguage(context, true)) {
                case 7:
                    countries = loadCountries(context, idCountries, "CityCode_ID");
                    break;

                case 6:
                    countries = loadCountries(context, thCountries, "CityCode_TH");
                    break;

                case 8:
                    countries = loadCountries(context, viCountries, "CityCode_VI");
                    break;

                case 1:
                    countries = loadCountries(context, cnCountries, "CityCode_CN");
                    break;

                case 2:
                    countries = loadCountries(context, twCountries, "CityCode_TW");
                    break;

                default:
                    countries = loadCountries(context, enCountries, "CityCode_EN");
                    break;
            }

            return countries;
        }
    }

    public static boolean fillPlaceNames(Context context, Place place) {
        synchronized (lock) {
            boolean result;
            switch (AppConfig.getInstance().getAppLanguage(context, true)) {
                case 7:
                    result = fillPlace(context, idCountries, place, "CityCode_ID");
                    break;

                case 6:
                    result = fillPlace(context, thCountries, place, "CityCode_TH");
                    break;

                case 8:
                    result = fillPlace(context, viCountries, place, "CityCode_VI");
                    break;

                case 1:
                    result = fillPlace(context, cnCountries, place, "CityCode_CN");
                    break;

                case 2:
                    result = fillPlace(context, twCountries, place, "CityCode_TW");
                    break;

                default:
                    result = fillPlace(context, enCountries, place, "CityCode_EN");
                    break;
            }

            return result;
        }
    }

    /**
     * Returns false when place or its country is null, or when no country in the table has that
     * id. Once the country matches it returns true even if the province or city id is missing,
     * leaving those names unchanged. Example: country 1 exists but province 9 does not, so only
     * place.country.name is set and the result is true.
     */
    private static boolean fillPlace(Context context, List<Place.Country> countryList, Place place, String assName) {
        if (place == null || place.country == null) {
            return false;
        }
        // loadCountries checks emptiness again itself; this call only triggers the first load.
        if (countryList.isEmpty()) {
            loadCountries(context, countryList, assName);
        }
        if (countryList.size() > 0) {

            for (Place.Country country : countryList) {
                if (country != null && country.id == place.country.id) {
                    place.country.name = country.name;

                    if (place.province != null) {
                        for (Place.Province province : country.provinceArrayList) {
                            if (province != null && province.id == place.province.id) {
                                place.province.name = province.name;

                                if (place.city != null) {
                                    for (Place.City city : province.cityArrayList) {
                                        if (city != null && city.id == place.city.id) {
                                            place.city.name = city.name;
                                            return true;
                                        }
                                    }
                                }
                                return true;
                            }
                        }
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Appends into the given cache list and returns that list. The asset must be a JSON object
     * keyed by numeric country id, each value an object with a "country" name and a "provinces"
     * object.
     */
    private static List<Place.Country> loadCountries(Context context, List<Place.Country> countries, String assetName) {
        if (countries.size() < 1) {
            AssetManager assets = context.getAssets();
            InputStream in = null;
            String result;
            try {
                in = assets.open(assetName);
                byte[] content = readStream(in);
                result = new String(content);
            } catch (IOException exception) {
                exception.printStackTrace();
                // A missing or unreadable asset leaves the list empty, so the next call tries to
                // load it again.
                return countries;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }
            }

            try {
                JSONObject object = new JSONObject(result);
                Iterator<String> keys = object.keys();
                JSONObject subObj;
                while (keys.hasNext()) {
                    Place.Country country = new Place.Country();
                    // Keys must parse as ints; the entry is then looked up again by the string
                    // form of the parsed id.
                    country.id = Integer.parseInt(keys.next());

                    subObj = object.optJSONObject(String.valueOf(country.id));

                    country.name = subObj.optString("country");

                    JSONObject provinceObj = subObj.optJSONObject("provinces");

                    parseProvinces(country.provinceArrayList, provinceObj);

                    countries.add(country);
                }
            } catch (JSONException exception) {
                // A JSON error stops parsing but keeps the countries added so far; since the list
                // is then non-empty, it is never reloaded.
                exception.printStackTrace();
            }

            try {
                Collections.sort(countries);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return countries;
    }

    /**
     * Each key is a province id mapping to an object with a "province" name and a "citys" object.
     * A null object leaves the list untouched.
     */
    private static void parseProvinces(List<Place.Province> provinceList, JSONObject provinceJsonObjects) {
        JSONObject subObj;
        if (provinceJsonObjects != null) {
            Iterator<String> keys = provinceJsonObjects.keys();
            while (keys.hasNext()) {
                Place.Province province = new Place.Province();
                province.id = Integer.parseInt(keys.next());

                subObj = provinceJsonObjects.optJSONObject(String.valueOf(province.id));

                province.name = subObj.optString("province");

                JSONObject citysObjs = subObj.optJSONObject("citys");
                parseCities(province.cityArrayList, citysObjs);

                provinceList.add(province);
            }

            if (provinceList.size() > 1) {
                Collections.sort(provinceList);
            }
        }
    }

    /**
     * City entries map id keys straight to name strings, unlike the nested objects of the levels
     * above.
     */
    private static void parseCities(ArrayList<Place.City> cityList, JSONObject cityJsonObjects) {
        if (cityJsonObjects != null) {
            Iterator<String> keys = cityJsonObjects.keys();
            while (keys.hasNext()) {
                Place.City city = new Place.City();
                city.id = Integer.parseInt(keys.next());
                city.name = cityJsonObjects.optString(String.valueOf(city.id));

                cityList.add(city);
            }

            if (cityList.size() > 1) {
                Collections.sort(cityList);
            }
        }
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and returns all bytes. The caller still owns
     * inputStream and must close it.
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        byte[] data = outputStream.toByteArray();
        outputStream.close();
        return data;
    }
}
