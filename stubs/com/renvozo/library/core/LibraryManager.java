package com.renvozo.library.core;

import android.content.Context;

/**
 * Stand-in for the maker's native-library manager (its core SDK, not available). Nothing is
 * loaded through it here, so release has nothing to free.
 */
public class LibraryManager {

    private static LibraryManager instance;

    private LibraryManager() {
    }

    public static synchronized LibraryManager getInstance(Context context) {
        if (instance == null) {
            instance = new LibraryManager();
        }
        return instance;
    }

    public void release() {
    }
}
