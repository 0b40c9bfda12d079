/*
 * Fetches weather for a longitude and latitude from the app server and hands the parsed result, or
 * null, to a subclass through onWeatherLoaded. A successful parse is stored in two places: a
 * static field shared by every instance, and the raw data JSON in preferences. getCachedWeather
 * reads the static field. fetchCachedWeather reads the preferences copy, which outlives the
 * process. getDefaultWeather builds fallback text from string resources for when neither cache has
 * a value.
 */
package com.renvozo.library.uxkit.util.weather;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renvozo.library.util.prefs.SharedPreferencesUtils;
import com.renvozo.net.UrlConfig;
import com.renvozo.network.http.HttpClient;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.network.http.callback.HttpCallback;
import com.renvozo.resources.R;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 按经纬度向应用服务器请求天气；最近一次结果保存在内存与偏好设置中
 */
public abstract class WeatherRequest {

    private static final String TABLE = "uxkit_weather";
    private static final String KEY_LAST = "last_weather";
    /**
     * Shared by all instances and set only after a successful response, so it stays null in a
     * process run until then.
     */
    private static Weather cachedWeather;

    private final Context context;

    public WeatherRequest(Context context) {
        // Keeps only the application context, so a pending request does not hold on to the calling
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * 主线程之外回调；失败时 weather 为 null
     */
    protected abstract void onWeatherLoaded(Weather weather);

    /**
     * Returns at once and sends the coordinates as given, with no validation; the outcome arrives
     * later through onWeatherLoaded from either onResponse or onException.
     */
    public void load(String lon, String lat) {
        HttpRequest request = new HttpRequest();
        request.setUrl(UrlConfig.getApiUrl() + "common/weather.json");
        request.addParam("lon", lon);
        request.addParam("lat", lat);
        HttpClient.getInstance().requestAsync(request, new HttpCallback() {
            @Override
            public void onResponse(int statusCode, Map<String, List<String>> headers, String body) {
                Weather weather = null;
                try {
                    // A non-200 status or an empty body skips parsing and reports null.
                    if (statusCode == 200 && !TextUtils.isEmpty(body)) {
                        JSONObject json = new JSONObject(body);
                        JSONObject data = json.optJSONObject("data");
                        // The envelope must have ret equal to 0 and a data object. For example,
                        // ret 1 yields null, and so does a missing ret, which counts as -1.
                        if (json.optInt("ret", -1) == 0 && data != null) {
                            weather = new Gson().fromJson(data.toString(), Weather.class);
                            cachedWeather = weather;
                            // Stores the data object as JSON text, so fetchCachedWeather can parse
                            // it again with Gson in a later run.
                            SharedPreferencesUtils.putString(TABLE, KEY_LAST, data.toString());
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON or a Gson failure is reported to the subclass as null instead
                    // of propagating.
                    weather = null;
                }
                onWeatherLoaded(weather);
            }

            @Override
            public void onException(HttpRequest request, Exception e) {
                // Network failures are reported the same way as bad responses: a null weather.
                onWeatherLoaded(null);
            }
        });
    }

    /**
     * 本次运行中得到的天气
     */
    public static Weather getCachedWeather() {
        // Null until a load in this process succeeds; unlike fetchCachedWeather it never reads
        // preferences.
        return cachedWeather;
    }

    /**
     * 上次保存的天气，没有则为 null
     */
    public static Weather fetchCachedWeather(Context context) {
        // Reads the same table and key that a successful load writes to.
        String json = SharedPreferencesUtils.getString(TABLE, KEY_LAST, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // A stored string that no longer parses as Weather yields null instead of throwing.
            return new Gson().fromJson(json, Weather.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 没有天气信息时使用的默认文字
     */
    public static Weather getDefaultWeather(Context context) {
        // All five values come from string resources, so the fallback text follows the app's
        // resource configuration; the arguments are the default place and its _en variant, the
        // default weather and its _en variant, then the default temperature.
        return Weather.of(context.getString(R.string.uxkit_util__default_place),
                context.getString(R.string.uxkit_util__default_place_en),
                context.getString(R.string.uxkit_util__default_weather),
                context.getString(R.string.uxkit_util__default_weather_en),
                context.getString(R.string.uxkit_util__default_temp));
    }
}
