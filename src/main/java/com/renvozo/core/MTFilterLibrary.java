/*
 * Keeps process-wide filter state: an application Context captured by ndkInit and an A/B test
 * flag. ndkInit stores the application context when given a non-null context and returns false in
 * every case. getAssetManager prefers the stored context, falls back to MteApplication's context,
 * and returns null when neither exists.
 */
package com.renvozo.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.Keep;

@Keep
public class MTFilterLibrary {

    private static Context applicationContext;
    private static boolean isAbtest = false;

    public static boolean ndkInit(Context context) {
        if (context != null) {
            applicationContext = context.getApplicationContext();
        }
        return false;
    }

    public static void setIsAbtest(boolean isabtest) {
        isAbtest = isabtest;
    }

    public static boolean getIsAbtest() {
        return isAbtest;
    }

    public static AssetManager getAssetManager() {
        return (applicationContext != null) ? applicationContext.getAssets()
                : (MteApplication.getInstance().getContext() == null) ? null :
                        MteApplication.getInstance().getContext().getAssets();
    }
}
