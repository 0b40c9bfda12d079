/*
 * Reports whether the build manufacturer matches one fixed name, ignoring letter case.
 */
package com.renvozo.app.meitucamera.util;

import android.os.Build;

public class DeviceHelper {

    public static boolean isMeituDevice(){
        return "Meitu".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
