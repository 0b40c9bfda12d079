/*
 * Holds an ActivityArtistMain$1 object and a UserLinksEntity until run(), then passes both to
 * access$1400. Creating it calls nothing, so the call happens on the thread that executes the
 * Runnable.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import com.renvozo.meitupic.materialcenter.core.baseentities.module.UserLinksEntity;

final class ArtistMainDataRunnable implements Runnable {
    private final ActivityArtistMain$1 outer;
    private final UserLinksEntity data;

    private ArtistMainDataRunnable(ActivityArtistMain$1 outer, UserLinksEntity data) {
        this.outer = outer;
        this.data = data;
    }

    public static Runnable create(ActivityArtistMain$1 outer, UserLinksEntity data) {
        return new ArtistMainDataRunnable(outer, data);
    }

    @Override
    public void run() {
        ActivityArtistMain$1.access$1400(outer, data);
    }
}
