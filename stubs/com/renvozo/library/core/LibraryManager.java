// Stand-in for the maker's image-core library manager (LibraryManager): it holds no native resources, so release frees nothing.
package com.renvozo.library.core;

import android.content.Context;

public class LibraryManager {
    private static LibraryManager instance;

    public static synchronized LibraryManager getInstance(Context context) {
        if (instance == null) {
            instance = new LibraryManager();
        }
        return instance;
    }

    public void release() {
    }
}
