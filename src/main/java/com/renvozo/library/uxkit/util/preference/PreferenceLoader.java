/*
 * Static helpers that load options from one given SharedPreferences, instead of each option's own
 * group file.
 */
package com.renvozo.library.uxkit.util.preference;

import android.content.SharedPreferences;

import java.util.ArrayList;

public class PreferenceLoader {

    private static final String TAG = PreferenceLoader.class.getSimpleName();

    private static PreferenceLoader instance = null;

    private PreferenceLoader() {
    }

    public static void loadAll(SharedPreferences pref, ArrayList<Option> options) {
        if (pref == null || options == null || options.size() == 0) {
            return;
        }

        for (Option o : options) {
            loadOption(pref, o);
        }
    }

    public static void loadOption(SharedPreferences pref, Option o) {
        // Non-persistent options are skipped; marking loaded keeps later ensureLoaded calls from
        // reloading over this value.
        if (pref == null || o == null || !o.persistent) {
            return;
        }

        o.loadFrom(pref);

        o.loaded = true;
    }
}
