package com.renvozo.app.meitucamera.widget.SafeRegion;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class IndicatorAvatarTarget extends SimpleTarget<Drawable> {
    SafeRegionIndicator indicator;

    /**
     * indicator must be set before onResourceReady is called; the drawable goes into the avatar view.
     */
    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        indicator.avatarImage.setImageDrawable(resource);
    }
}
