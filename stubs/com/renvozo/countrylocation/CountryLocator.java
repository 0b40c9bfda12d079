package com.renvozo.countrylocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Stand-in for the maker's country-location SDK. Only the SIM way works here: the country of the
 * SIM card from the telephony service. The IP way needs the maker's lookup server and the GPS
 * way a device fix; neither is available, so they find nothing. Results come on the main thread.
 */
public class CountryLocator {

    private final Context context;
    private final Localizer.Type[] types;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationListener listener;

    public CountryLocator(Context context, LocationParameter parameter, Localizer.Type[] types) {
        this.context = context.getApplicationContext();
        this.types = types;
    }

    public void setLocationListener(LocationListener listener) {
        this.listener = listener;
    }

    public void startLocate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Localizer.Type type : types) {
                    String country = type == Localizer.Type.SIM ? simCountry() : null;
                    if (!TextUtils.isEmpty(country)) {
                        if (listener != null) {
                            listener.onLocationSuccess(type, country, new LocationBean(country));
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
    }

    private String simCountry() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        return TextUtils.isEmpty(iso) ? null : iso.toUpperCase(Locale.ENGLISH);
    }
}
