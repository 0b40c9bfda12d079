package com.renvozo.library.analytics.data.store.init;

import android.app.Application;

/**
 * Stand-in for the analytics SDK's store set-up. Plain: the store (preferences) needs none.
 */
public class DataInitializer {

    public static void init(Application application) {
    }
}
