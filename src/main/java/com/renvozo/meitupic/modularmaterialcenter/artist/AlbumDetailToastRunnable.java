/*
 * Captures an ActivityArtistAlbumDetail$1 object and a message string, then hands both to
 * access$1900 when run() executes. The factory only stores them, so the call happens on whichever
 * thread runs this.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

final class AlbumDetailToastRunnable implements Runnable {
    private final ActivityArtistAlbumDetail$1 outer;
    private final String message;

    private AlbumDetailToastRunnable(ActivityArtistAlbumDetail$1 outer, String message) {
        this.outer = outer;
        this.message = message;
    }

    public static Runnable create(ActivityArtistAlbumDetail$1 outer, String message) {
        return new AlbumDetailToastRunnable(outer, message);
    }

    @Override
    public void run() {
        ActivityArtistAlbumDetail$1.access$1900(outer, message);
    }
}
