/*
 * Calls requestLayout on the given PatchedWorldView each time it runs, so a layout pass can be
 * posted or scheduled; outside the class it is built through create.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

/**
 * Requests a layout pass of the view.
 */
final class RequestLayoutRunnable implements Runnable {

    private final PatchedWorldView view;


    private RequestLayoutRunnable(PatchedWorldView view) { this.view = view; }


    public static Runnable create(PatchedWorldView view) {
        return new RequestLayoutRunnable(view);
    }


    @Override
    public void run() { view.requestLayout(); }
}
