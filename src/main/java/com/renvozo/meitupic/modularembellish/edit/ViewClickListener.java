/*
 * Click listener that forwards every click, with the clicked view, to ImgCorrectFragment's
 * onClickDelegate.
 */
package com.renvozo.meitupic.modularembellish.edit;

import android.view.View;

final class ViewClickListener implements View.OnClickListener {

    private final ImgCorrectFragment host;

    private ViewClickListener(final ImgCorrectFragment host) {
        this.host = host;
    }

    /**
     * Only way to build one, since the constructor is private.
     */
    public static View.OnClickListener create(final ImgCorrectFragment host) {
        return new ViewClickListener(host);
    }

    @Override public void onClick(final View view) {
        this.host.onClickDelegate(view);
    }
}
