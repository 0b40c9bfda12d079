/*
 * Task that captures a MagicPenTips object, a view and an x/y pair when it is built, and when run
 * hands all four to IMGMainActivity.onViewPositioned.
 */
package com.renvozo.mtxx.img;

import android.view.View;

import com.renvozo.meitupic.modularembellish.MagicPenTips;

final class ViewPositionRunnable implements Runnable {

    private final MagicPenTips presenter;

    private final View view;

    private final int viewX;

    private final int viewY;

    private ViewPositionRunnable(final MagicPenTips presenter, final View view, final int viewX,
                                 final int viewY) {
        this.presenter = presenter;
        this.view = view;
        this.viewX = viewX;
        this.viewY = viewY;
    }

    /**
     * The coordinates are copied as ints when the task is built, so if the view moves later, run
     * still passes the original values.
     */
    public static Runnable create(final MagicPenTips presenter, final View view, final int viewX,
                                  final int viewY) {
        return new ViewPositionRunnable(presenter, view, viewX, viewY);
    }

    @Override
    public void run() {
        IMGMainActivity.onViewPositioned(this.presenter, this.view, this.viewX, this.viewY);
    }
}
