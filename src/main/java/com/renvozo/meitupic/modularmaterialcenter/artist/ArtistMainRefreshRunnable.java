/*
 * Defers a call to access$1800 on the held ActivityArtistMain$1 object until run(), so it happens
 * on whichever thread executes the Runnable.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

final class ArtistMainRefreshRunnable implements Runnable {
    private final ActivityArtistMain$1 outer;

    private ArtistMainRefreshRunnable(ActivityArtistMain$1 outer) {
        this.outer = outer;
    }

    public static Runnable create(ActivityArtistMain$1 outer) {
        return new ArtistMainRefreshRunnable(outer);
    }

    @Override
    public void run() {
        ActivityArtistMain$1.access$1800(outer);
    }
}
