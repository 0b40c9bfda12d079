/*
 * Posting this Runnable makes the given PatchedWorldView call exitZoomMode when it runs; outside
 * the class, create is the only way to build one.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

/**
 * Runs {@link PatchedWorldView#exitZoomMode()}.
 */
final class RefreshRunnable implements Runnable {

    private final PatchedWorldView view;


    private RefreshRunnable(PatchedWorldView view) { this.view = view; }


    public static Runnable create(PatchedWorldView view) { return new RefreshRunnable(view); }


    @Override
    public void run() {
        view.exitZoomMode();
    }
}
