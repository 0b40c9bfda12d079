/*
 * Runnable that calls ImgCorrectFragment's runDelegate each time it runs.
 */
package com.renvozo.meitupic.modularembellish.edit;

final class HostRunnable implements Runnable {

    private final ImgCorrectFragment host;

    private HostRunnable(final ImgCorrectFragment host) {
        this.host = host;
    }

    /**
     * Only way to build one, since the constructor is private.
     */
    public static Runnable create(final ImgCorrectFragment host) {
        return new HostRunnable(host);
    }

    @Override public void run() {
        this.host.runDelegate();
    }
}
