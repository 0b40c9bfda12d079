package com.renvozo.fastdns;

import android.content.Context;

/**
 * Stand-in for the maker's fastdns core (the application context it was built with).
 */
public class AppContextHolder {
    private static volatile Context context;

    public static Context getContext() {
        return context;
    }

    static void setContext(Context appContext) {
        context = appContext;
    }
}
