/*
 * Plain holder for a place's weather in Chinese and English. It keeps contury, province, city and
 * area names, the weather text, a temperature and an icon resource name, exposed through getters
 * only. Instances are built inside the package through of.
 */
package com.renvozo.library.uxkit.util.weather;

/**
 * 某地的天气与所在地信息（中英文）
 */
public class Weather {
    private String contury;
    private String contury_en;
    private String province;
    private String province_en;
    private String city;
    private String city_en;
    private String area;
    private String area_en;
    private String weather;
    private String weather_en;
    private String temp;
    private String icon;

    public String getContury() {
        return contury;
    }

    public String getContury_en() {
        return contury_en;
    }

    public String getProvince() {
        return province;
    }

    public String getProvince_en() {
        return province_en;
    }

    public String getCity() {
        return city;
    }

    public String getCity_en() {
        return city_en;
    }

    public String getArea() {
        return area;
    }

    public String getArea_en() {
        return area_en;
    }

    public String getWeather() {
        return weather;
    }

    public String getWeather_en() {
        return weather_en;
    }

    public String getTemp() {
        return temp;
    }

    /**
     * 天气图标的资源名
     */
    public String getIcon() {
        return icon;
    }

    /**
     * Writes place and placeEn to all four place levels, so they read alike. icon is not set here
     * and stays null.
     */
    static Weather of(String place, String placeEn, String weather, String weatherEn, String temp) {
        Weather w = new Weather();
        w.contury = w.province = w.city = w.area = place;
        w.contury_en = w.province_en = w.city_en = w.area_en = placeEn;
        w.weather = weather;
        w.weather_en = weatherEn;
        w.temp = temp;
        return w;
    }
}
