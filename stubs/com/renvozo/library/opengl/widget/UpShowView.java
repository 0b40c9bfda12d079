package com.renvozo.library.opengl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the maker's brush-size preview view (GL editor SDK): shown and hidden on request.
 */
public class UpShowView extends View {

    public UpShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }
}
