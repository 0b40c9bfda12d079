/*
 * Holds a MainHomeFragment and an MtbBaseLayout as an AdsLoadListener; instances come only from
 * the static create factory, because the constructor is private.
 */
package com.renvozo.mtxx;

import com.renvozo.business.ads.core.listener.AdsLoadListener;
import com.renvozo.business.ads.core.view.MtbBaseLayout;

final class AdsLayoutCallback implements AdsLoadListener {

    private final MainHomeFragment community;

    private final MtbBaseLayout layout;

    public static AdsLoadListener create(MainHomeFragment community, MtbBaseLayout layout) {
        return new AdsLayoutCallback(community, layout);
    }

    private AdsLayoutCallback(MainHomeFragment community, MtbBaseLayout layout) {
        this.community = community;
        this.layout = layout;
    }
}
