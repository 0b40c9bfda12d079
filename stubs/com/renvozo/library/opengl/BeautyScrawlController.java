package com.renvozo.library.opengl;

import android.content.Context;

import com.renvozo.library.opengl.widget.UpShowView;

/**
 * Stand-in for the maker's GL skin-beauty brush controller (GL editor SDK); plain like its base.
 */
public class BeautyScrawlController extends GLScrawlController {

    public BeautyScrawlController(Context context, MTGLSurfaceView view, UpShowView upShowView, GLRenderer renderer) {
        super(context, view, upShowView, renderer);
    }
}
