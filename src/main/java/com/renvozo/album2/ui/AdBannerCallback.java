/*
 * Ad load listener given to the image grid's banner layout; it holds the owning ImageFragment and
 * is built only through create.
 */
package com.renvozo.album2.ui;

import com.renvozo.business.ads.core.listener.AdsLoadListener;

final class AdBannerCallback implements AdsLoadListener {
    private final ImageFragment imageFragment;

    private AdBannerCallback(ImageFragment fragment) {
        imageFragment = fragment;
    }
    public static AdsLoadListener create(ImageFragment fragment) {
        return new AdBannerCallback(fragment);
    }
}
