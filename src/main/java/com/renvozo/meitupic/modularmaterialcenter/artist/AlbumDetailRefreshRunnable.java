/*
 * Wraps one ActivityArtistAlbumDetail$1 object so access$1800 runs on it only when run() executes,
 * on that thread; construction stores it and calls nothing.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

final class AlbumDetailRefreshRunnable implements Runnable {
    private final ActivityArtistAlbumDetail$1 outer;

    private AlbumDetailRefreshRunnable(ActivityArtistAlbumDetail$1 outer) {
        this.outer = outer;
    }

    public static Runnable create(ActivityArtistAlbumDetail$1 outer) {
        return new AlbumDetailRefreshRunnable(outer);
    }

    @Override
    public void run() {
        ActivityArtistAlbumDetail$1.access$1800(outer);
    }
}
