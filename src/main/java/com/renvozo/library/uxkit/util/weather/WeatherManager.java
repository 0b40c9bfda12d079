/*
 * Loads weather and announces it on the default EventBus as a WeatherEvent. An in-memory cached
 * result is posted right away if there is one. Otherwise it registers a one-shot LocationObserver
 * with LocationHelper, and a valid fix triggers a network weather request whose non-null result is
 * posted too. When location is wanted but both the GPS and network providers are off, a settings
 * prompt is shown, at most once until resetLocation clears the shared static flag.
 */
package com.renvozo.library.uxkit.util.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.location.GeoPoint;
import com.renvozo.library.uxkit.util.weather.location.LocationHelper;
import com.renvozo.library.uxkit.util.weather.location.LocationObserver;
import com.renvozo.resources.R;

import org.greenrobot.eventbus.EventBus;

public class WeatherManager {
    /**
     * Clears the prompt flag so the next loadWeather can show the dialog again, and releases the
     * location singleton so a later request builds a fresh client.
     */
    public static void resetLocation() {
        promptShown = false;
        LocationHelper.release();
    }

    /**
     * Always passes isFirstLoad as true, so a cache miss first posts whatever the context-based
     * cache lookup returns.
     */
    public void requestWeather(Context context, boolean checkLocation) {
        loadWeather(true, checkLocation, context);
    }

    /**
     * Tries the in-memory cache first and falls back to the lookup that takes a Context; the
     * result can still be null.
     */
    public Weather getWeather(Context context) {
        Weather weather = WeatherRequest.getCachedWeather();
        if (weather == null) {
            weather = WeatherRequest.fetchCachedWeather(context);
        }
        return weather;
    }

    /**
     * Static, so the prompt is shared by every WeatherManager instance and stays set until
     * resetLocation.
     */
    private static boolean promptShown = false;

    /**
     * A cache hit only posts the event: no location request is made and no dialog is shown,
     * whatever needLocation is.
     */
    public void loadWeather(boolean isFirstLoad, boolean needLocation, final Context context) {
        Weather cacheWeather = WeatherRequest.getCachedWeather();
        if (cacheWeather != null) {
            EventBus.getDefault().post(new WeatherEvent(WeatherRequest.getCachedWeather()));
        } else {
            try {
                if (isFirstLoad) {
                    // The lookup result is not checked, so this event may carry null.
                    EventBus.getDefault().post(new WeatherEvent(WeatherRequest.fetchCachedWeather(context)));
                }
                // A new anonymous observer is made on each call, so the helper's duplicate check
                // never merges two calls; each observer is called once and then dropped.
                LocationHelper.getInstance().addObserver(new LocationObserver() {

                    @Override
                    public void onLocationUpdate(GeoPoint geoBean) {
                        Debug.logDebug("mtlocation", "location is update:" + geoBean);
                        // A null or invalid point, which the helper sends when locating fails,
                        // ends the flow without a weather request.
                        if (geoBean != null && geoBean.isValid()) {
                            Debug.logDebug("mtlocation", "location is located:" + geoBean.getLatitude() + " " + geoBean.getLongitude());
                            // Longitude goes before latitude, matching the fetchWeather parameter
                            // order.
                            fetchWeather(BaseApplication.getApplication().getApplicationContext(), String.valueOf(geoBean.getLongitude()), String.valueOf(geoBean.getLatitude()));
                        }
                    }
                });
                // The prompt is only considered when location was asked for and has not already
                // been shown.
                if (needLocation && !promptShown) {
                    final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        // The flag is set before the dialog is built, so a failure while showing
                        // it still suppresses later prompts.
                        promptShown = true;

                        //关闭提示
                        AlertDialog.Builder disableLocationGPD = new AlertDialog.Builder(context);
                        disableLocationGPD.setTitle(context.getString(R.string.uxkit_util__prompt));
                        disableLocationGPD.setMessage(context.getString(R.string.uxkit_util__positioning_detail));
                        // The button labelled cancel has no listener, so it only dismisses the
                        // dialog.
                        disableLocationGPD.setPositiveButton(context.getString(R.string.uxkit_util__cancel), null);
                        // Opening location settings needs an Activity for startActivityForResult;
                        // any exception here, including a failed cast, is printed, and the dialog
                        // still closes.
                        disableLocationGPD.setNegativeButton(context.getString(R.string.uxkit_util__setting), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    ((Activity) context).startActivityForResult(intent, 1028);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Not cancelable, so the user must pick one of the two buttons.
                        disableLocationGPD.setCancelable(false);
                        disableLocationGPD.create().show();
                    }
                }

            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    /**
     * 网络请求天气
     */
    private void fetchWeather(Context context, String lon, String lat) {
        // With no network the request is skipped silently and no event is posted.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        new WeatherRequest(context) {
            @Override
            protected void onWeatherLoaded(Weather weather) {
                if (weather != null) {
                    EventBus.getDefault().post(new WeatherEvent(weather));
                }
            }
        }.load(lon, lat);
    }
}
