/*
 * Reports connectivity and the active network's type through
 * ConnectivityManager.getActiveNetworkInfo, and shows a network error toast. The TYPE_ constants
 * are this class's own codes, not Android's. getNetworkType maps Wi-Fi directly and sorts mobile
 * subtypes into 2G, 3G or 4G. A null context counts as no network.
 */
package com.renvozo.library.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.mt.mtxx.mtxx.R;
import com.renvozo.library.util.ui.toast.ToastUtils;

/**
 * 网络状态.
 */
public class NetworkUtils {

    /** 无网络 */
    public static final int TYPE_NONE = -1;
    /**
     * Connected, but neither Wi-Fi nor mobile.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_2G = 2;
    public static final int TYPE_3G = 3;
    public static final int TYPE_4G = 4;

    private static NetworkInfo getActiveInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 当前网络类型: TYPE_NONE / TYPE_WIFI / TYPE_2G / TYPE_3G / TYPE_4G, 其他为 TYPE_UNKNOWN.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // A network that exists but is not connected counts as none.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return TYPE_UNKNOWN;
        }
        // Only the listed subtypes count as 2G, and only LTE counts as 4G; every other subtype,
        // including unknown ones, becomes 3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return TYPE_4G;
            default:
                return TYPE_3G;
        }
    }

    /**
     * 网络出错提示; oldType 为出错前的网络类型(未知时 -2).
     */
    public static void showNetworkError(Context context, int oldType) {
        ToastUtils.show(context, R.string.feedback_error_network);
    }
}
