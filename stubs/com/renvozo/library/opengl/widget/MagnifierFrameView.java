package com.renvozo.library.opengl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the maker's brush magnifier view (GL editor SDK). Plain: the stand-in controller
 * takes no brush strokes, so it shows nothing.
 */
public class MagnifierFrameView extends View {

    public MagnifierFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
