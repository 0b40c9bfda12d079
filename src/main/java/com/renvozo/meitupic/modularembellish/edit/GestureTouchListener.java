/*
 * Touch listener that forwards each event, together with the stored GestureDetector, to
 * ImgCorrectFragment's onTouchEventDelegate and returns its result as the consumed flag.
 */
package com.renvozo.meitupic.modularembellish.edit;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class GestureTouchListener implements View.OnTouchListener {

    private final ImgCorrectFragment host;
    private final GestureDetector detector;

    private GestureTouchListener(final ImgCorrectFragment host, final GestureDetector detector) {
        this.host = host;
        this.detector = detector;
    }

    /**
     * Only way to build one, since the constructor is private.
     */
    public static View.OnTouchListener create(final ImgCorrectFragment host, final GestureDetector detector) {
        return new GestureTouchListener(host, detector);
    }

    @Override public boolean onTouch(final View view, final MotionEvent event) {
        return this.host.onTouchEventDelegate(this.detector, view, event);
    }
}
