/*
 * Every check accepts the same range, Android 4.4 (KITKAT) through 7.1 (N_MR1) inclusive, read
 * from Build.VERSION.SDK_INT. The webview check also requires the native check, which covers the
 * same range, so on any device all four checks give the same answer.
 */
package com.renvozo.fastdns.hook;

import android.os.Build;

/**
 * Check hook allowed for different SDK versions.
 */
public class SdkVersionCheck {
    public static boolean isJavaHookSupported() {
        int sdkVersion = Build.VERSION.SDK_INT;
        return sdkVersion >= Build.VERSION_CODES.KITKAT && sdkVersion <= Build.VERSION_CODES.N_MR1;
    }

    public static boolean isRuntimeHookSupported() {
        int sdkVersion = Build.VERSION.SDK_INT;
        return sdkVersion >= Build.VERSION_CODES.KITKAT && sdkVersion <= Build.VERSION_CODES.N_MR1;
    }

    public static boolean isWebviewHookSupported() {
        int sdkVersion = Build.VERSION.SDK_INT;
        return isNativeHookSupported() && sdkVersion >= Build.VERSION_CODES.KITKAT && sdkVersion <= Build.VERSION_CODES.N_MR1;
    }

    public static boolean isNativeHookSupported() {
        int sdkVersion = Build.VERSION.SDK_INT;
        return sdkVersion >= Build.VERSION_CODES.KITKAT && sdkVersion <= Build.VERSION_CODES.N_MR1;
    }
}
