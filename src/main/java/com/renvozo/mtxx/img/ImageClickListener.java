/*
 * View click listener that forwards each click, with the clicked view and the stored activity, to
 * IMGMainActivity.onImageClick; it keeps no state besides the activity.
 */
package com.renvozo.mtxx.img;

import android.view.View;

final class ImageClickListener implements View.OnClickListener {

    private final IMGMainActivity activity;

    private ImageClickListener(final IMGMainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(final IMGMainActivity activity) {
        return new ImageClickListener(activity);
    }

    @Override
    public void onClick(final View v) {
        IMGMainActivity.onImageClick(this.activity, v);
    }
}
