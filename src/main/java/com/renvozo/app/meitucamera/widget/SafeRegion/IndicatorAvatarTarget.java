package com.renvozo.app.meitucamera.widget.SafeRegion;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.f.a.f;
import com.bumptech.glide.f.b.d;

class IndicatorAvatarTarget extends f<Drawable> {
    SafeRegionIndicator indicator;

    /**
     * indicator must be set before a is called; the drawable goes into the avatar view.
     */
    @Override
    public void a(Drawable resource, d<? super Drawable> transition) {
        indicator.avatarImage.setImageDrawable(resource);
    }
}
