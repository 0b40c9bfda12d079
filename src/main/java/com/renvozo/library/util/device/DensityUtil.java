/*
 * Converts between dp and pixels, and reads screen and device properties. Display metrics come
 * from the given context, or from the application context in the no-argument forms; when that
 * context is null they fall back to system resources. Device identifiers come from Build,
 * Settings.Secure and system services, and the identifier getters return an empty string instead
 * of null when a value is unavailable.
 */
package com.renvozo.library.util.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.renvozo.library.application.BaseApplication;

/**
 * 屏幕尺寸、密度换算与设备信息.
 */
public class DensityUtil {

    private static Context appContext() {
        return BaseApplication.getApplication();
    }

    private static DisplayMetrics metrics(Context context) {
        // With a null context the system resources' metrics are used, so these helpers do not fail
        // on a null context.
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static float getDensity() {
        return metrics(appContext()).density;
    }

    public static int getScreenWidth() {
        return getScreenWidth(appContext());
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight() {
        return getScreenHeight(appContext());
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * 预览图边长单位: 屏幕短边像素.
     */
    public static int getUnitSize() {
        return Math.min(getScreenWidth(), getScreenHeight());
    }

    public static float dpToPxF(float dp) {
        return dp * getDensity();
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest integer. Example:
        // 10dp at density 2.75 is 27.5 and becomes 28.
        return (int) (dpToPxF(dp) + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int pxToDip(Context context, float px) {
        // Uses the same rounding in reverse. Example: 100px at density 3 is 33.33 and becomes 33.
        return (int) (px / metrics(context).density + 0.5f);
    }

    // 设备信息
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getDeviceType() {
        Context context = appContext();
        // The mask isolates the size bits from the other screenLayout flags; large and xlarge
        // screens count as "pad", and so does any larger size bucket.
        boolean pad = context != null && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        return pad ? "pad" : "phone";
    }

    public static String getOsName() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 设备标识: ANDROID_ID, 取不到时为空串.
     */
    public static String getDeviceId() {
        Context context = appContext();
        String id = context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null context and a missing id both become "", so callers need no null check.
        return id == null ? "" : id;
    }

    public static String getToken() {
        // The token is the same value as getDeviceId.
        return getDeviceId();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        // Any failure, such as a missing permission or a null application context, is caught and
        // returns "".
        try {
            TelephonyManager tm = (TelephonyManager) appContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMacAddress() {
        try {
            // The service is taken from the application context, and any failure again returns "".
            WifiManager wm = (WifiManager) appContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }
}
