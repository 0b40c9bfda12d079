package com.renvozo.library.opengl;

/**
 * Stand-in for the maker's GL editing callback types (GL editor SDK).
 */
public class GLCallbacks {

    public interface OnBitmapLoadListener {
        void onLoaded();

        void onLoadFailed();

        void onLoadCancelled();
    }
}
