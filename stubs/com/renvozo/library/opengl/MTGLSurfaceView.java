package com.renvozo.library.opengl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for the maker's GL editing view (GL editor SDK). Plain: no GL thread is started and
 * nothing is drawn; it keeps its projection matrix for the callers that place the picture.
 */
public class MTGLSurfaceView extends SurfaceView {

    private final float[] projectionMatrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    public MTGLSurfaceView(Context context) {
        this(context, null);
    }

    public MTGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    /** Draws the picture again with the current matrix (nothing to draw here). */
    public void refresh() {
    }
}
