/*
 * Wraps an ActivityArtistMaterialCenter$1 object so access$1800 is called on it only when run()
 * executes, on that thread. Creating the Runnable does nothing else.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

final class ArtistMaterialCenterRefreshRunnable implements Runnable {
    private final ActivityArtistMaterialCenter$1 outer;

    private ArtistMaterialCenterRefreshRunnable(ActivityArtistMaterialCenter$1 outer) {
        this.outer = outer;
    }

    public static Runnable create(ActivityArtistMaterialCenter$1 outer) {
        return new ArtistMaterialCenterRefreshRunnable(outer);
    }

    @Override
    public void run() {
        ActivityArtistMaterialCenter$1.access$1800(outer);
    }
}
