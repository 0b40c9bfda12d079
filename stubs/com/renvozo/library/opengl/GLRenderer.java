package com.renvozo.library.opengl;

/**
 * Stand-in for the maker's GL editing renderer and its settings (GL editor SDK). Plain: the
 * settings are kept, nothing is rendered.
 */
public class GLRenderer {

    public interface GLStateListener {
        void onGLCreated();

        void onGLChanged();

        void onInitGLFinish();
    }

    public int stackCapacity;
    public boolean flipY;
    public boolean scrawlEnabled;

    public void build() {
    }
}
