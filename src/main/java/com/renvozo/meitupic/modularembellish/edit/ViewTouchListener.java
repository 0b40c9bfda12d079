/*
 * Touch listener that passes each event to ImgCorrectFragment's onTouchDelegate and returns its
 * result as the consumed flag for the view.
 */
package com.renvozo.meitupic.modularembellish.edit;

import android.view.MotionEvent;
import android.view.View;

final class ViewTouchListener implements View.OnTouchListener {

    private final ImgCorrectFragment host;

    private ViewTouchListener(final ImgCorrectFragment host) {
        this.host = host;
    }

    /**
     * Only way to build one, since the constructor is private.
     */
    public static View.OnTouchListener create(final ImgCorrectFragment host) {
        return new ViewTouchListener(host);
    }

    @Override public boolean onTouch(final View view, final MotionEvent event) {
        return this.host.onTouchDelegate(view, event);
    }
}
