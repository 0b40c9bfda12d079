/*
 * Decides whether the running device has a screen notch and, from that, how tall the notch area
 * is. isNotchDevice tries cheap checks first: the screen aspect ratio, then an exact model list,
 * then, only for matching manufacturers, a reflective call into a vendor system class.
 * getNotchHeight builds on it by returning the status bar height for notch devices. The vendor
 * probes catch every exception and report false, so a device without those classes falls through
 * to "no notch".
 */
package com.renvozo.library.uxkit.util.device;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.codingUtil.ScreenMetrics;
import com.renvozo.library.uxkit.util.statusbar.StatusBarHelper;

import java.lang.reflect.Method;

public class NotchHelper {

    /**
     * Build.MODEL values listed here are treated as notch devices whatever their aspect ratio;
     * matching is exact and case-sensitive.
     */
    private static final String[] exemptModels = new String[]{
    };
    public static int backgroundColor = Color.parseColor("#e5e5e5");

    /**
     * Loads the vendor utility through the app's class loader and invokes its no-argument
     * hasNotchInScreen; any lookup or invocation failure leaves the result false.
     */
    private static boolean hasHuaweiNotch(Context context) {
        boolean ret = false;
        try {
            final Class HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            final Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if (HwNotchSizeUtil != null) {
                ret = (boolean) get.invoke(HwNotchSizeUtil);
            }
        } catch (ClassNotFoundException e) {

        } catch (NoSuchMethodException e) {

        } catch (Exception e) {

        }

        return ret;
    }

    /**
     * Same reflective pattern as hasHuaweiNotch, passing the int flag 0x00000020 to
     * isFeatureSupport and returning its answer, or false on any failure.
     */
    private static boolean hasVivoNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class ftFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            if (ftFeature != null) {
                ret = (boolean) get.invoke(ftFeature, 0x00000020);
            }
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 刘海高度：刘海屏上取状态栏高度，其他设备为 0
     */
    public static int getNotchHeight() {
        // Example: on a notch device with a 72px status bar this returns 72; on other devices it
        // returns 0.
        return isNotchDevice() ? StatusBarHelper.getStatusBarHeight() : 0;
    }

    /**
     * Returns true at the first check that passes, so a tall screen never reaches the reflective
     * probes.
     */
    public static boolean isNotchDevice() {
        // 屏幕高宽比大于2.1时直接视为刘海屏
        float screenRate = ScreenMetrics.getInstance().getScreenHeight() * 1.0f / ScreenMetrics.getInstance().getScreenWidth();
        // Example: 2340x1080 gives about 2.17, so true; 1920x1080 gives about 1.78 and goes on to
        // the model and vendor checks.
        if (screenRate > 2.1f) {
            return true;
        }

        for (String model : exemptModels) {
            if (Build.MODEL.equals(model)) {
                return true;
            }
        }

        // The manufacturer test runs first and && short-circuits, so reflection only happens on
        // matching manufacturers; the name match ignores case.
        boolean huawei = Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") && hasHuaweiNotch(BaseApplication.getApplication());
        boolean vivo = Build.MANUFACTURER.equalsIgnoreCase("vivo") && hasVivoNotch(BaseApplication.getApplication());
        return huawei || vivo;
    }
}
