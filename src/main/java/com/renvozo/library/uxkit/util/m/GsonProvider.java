/*
 * Lazily creates one Gson shared by all callers, using double-checked locking on a volatile field
 * so concurrent first calls still build only one instance.
 */
package com.renvozo.library.uxkit.util.m;

import com.google.gson.Gson;

/**
 * Provides a shared, lazily created Gson instance.
 */
public class GsonProvider {
    private static volatile Gson gsonInstance = null;

    public static Gson getGson() {
        if (gsonInstance == null) {
            synchronized (GsonProvider.class) {
                // Checked again under the lock because another thread may have created the
                // instance while this one waited.
                if (gsonInstance == null) {
                    gsonInstance = new Gson();
                }
            }
        }
        return gsonInstance ;
    }

}
