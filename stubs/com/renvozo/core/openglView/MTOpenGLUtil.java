package com.renvozo.core.openglView;

import android.graphics.Bitmap;

/**
 * Stand-in for the maker's GL helpers (image SDK): the full-screen quad, and plain program and
 * texture loaders (there is no GL here: they return 0, no object).
 */
public class MTOpenGLUtil {

    public static final float[] VERTEX = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    public static final float[] TEXTURE = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    public static final float[] TEXTUREFlip = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    public static int loadProgram(String vertexShader, String fragmentShader) {
        return 0;
    }

    public static int loadTexture(Bitmap bitmap, int textureId, boolean recycle) {
        return 0;
    }
}
