package com.renvozo.library.opengl.tune;

/**
 * Stand-in for the maker's brush group base (GL editor SDK): only its brush mode type is used.
 */
public abstract class AbsBaseScrawlGroup {

    public enum ScrawlMode {
        SCRAWL, ERASER
    }
}
