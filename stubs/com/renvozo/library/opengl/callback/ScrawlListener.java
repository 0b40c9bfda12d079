package com.renvozo.library.opengl.callback;

/**
 * Stand-in for the maker's brush listener type (GL editor SDK).
 */
public interface ScrawlListener {
    void onScrawlChanged();

    void onScrawlPrepare();

    void onScrawlStart();

    void onScrawlUp();

    void onScrawlCancel();
}
