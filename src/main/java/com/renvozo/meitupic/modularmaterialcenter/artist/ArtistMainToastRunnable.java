/*
 * Stores an ActivityArtistMain$1 object and a message, and on run() passes both to access$1900.
 * Nothing runs at creation, so the thread that runs this Runnable is the thread of the call.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

final class ArtistMainToastRunnable implements Runnable {
    private final ActivityArtistMain$1 outer;
    private final String message;

    private ArtistMainToastRunnable(ActivityArtistMain$1 outer, String message) {
        this.outer = outer;
        this.message = message;
    }

    public static Runnable create(ActivityArtistMain$1 outer, String message) {
        return new ArtistMainToastRunnable(outer, message);
    }

    @Override
    public void run() {
        ActivityArtistMain$1.access$1900(outer, message);
    }
}
