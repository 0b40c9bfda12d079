/*
 * Long-press listener for MultiFaceView that forwards each change of the long-press flag, with the
 * stored activity, to IMGMainActivity.onLongPressChanged.
 */
package com.renvozo.mtxx.img;

import com.renvozo.view.MultiFaceView;

final class FaceViewListener implements MultiFaceView.LongPressListener {

    private final IMGMainActivity activity;

    private FaceViewListener(final IMGMainActivity activity) {
        this.activity = activity;
    }

    public static MultiFaceView.LongPressListener create(final IMGMainActivity activity) {
        return new FaceViewListener(activity);
    }

    @Override
    public void onLongPressChanged(final boolean isLongPressDown) {
        IMGMainActivity.onLongPressChanged(this.activity, isLongPressDown);
    }
}
