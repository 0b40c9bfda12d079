/*
 * Creates Platform instances by reflection. It also offers configuration, activity-result and
 * intent hooks that currently do nothing, and handleIntent always returns false.
 */
package com.renvozo.libmtsns.framwork;

import android.app.Activity;
import android.content.Intent;

import com.renvozo.libmtsns.framwork.core.Platform;

import java.lang.reflect.Constructor;

public class PlatformLoader {
    /**
     * Finds the constructor of pClass that takes an Activity, makes it accessible so protected
     * constructors work, and calls it. It returns null when either argument is null, when no such
     * constructor exists, when the constructor throws, or when the result is not a Platform. Calls
     * are serialised on the class.
     */
    public static synchronized Platform createPlatform(Activity activity, Class<?> pClass) {
        Platform platform = null;
        if (activity != null && pClass != null) {
            try {
                Constructor<?> c = pClass.getDeclaredConstructor(Activity.class);
                c.setAccessible(true);
                platform = (Platform) c.newInstance(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return platform;
    }

    public static void configure(boolean sandboxEnabled, boolean debugToast) {

    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public static boolean handleIntent(final Activity activity, Class<? extends Platform> shareRef,
                                       Intent intent) {
        return false;
    }
}
