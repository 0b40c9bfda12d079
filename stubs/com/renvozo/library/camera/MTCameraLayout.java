package com.renvozo.library.camera;

import android.graphics.RectF;
import android.view.View;

/**
 * Stand-in for the maker's camera SDK: the preview view of the camera. The plain device shows
 * the whole surface, so the shown part of it is the full unit rectangle.
 */
public class MTCameraLayout {

    private final View view;

    MTCameraLayout(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public RectF getDisplayRectOnSurface() {
        return new RectF(0f, 0f, 1f, 1f);
    }
}
