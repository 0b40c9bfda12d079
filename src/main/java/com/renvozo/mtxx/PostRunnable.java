/*
 * Wraps a MainPageHost as a Runnable. create builds a new wrapper on each call, and run calls the
 * host's postUI on whatever thread runs it.
 */
package com.renvozo.mtxx;

final class PostRunnable implements Runnable {

    private final MainPageHost host;

    private PostRunnable(MainPageHost host) {
        this.host = host;
    }

    public static Runnable create(MainPageHost host) {
        return new PostRunnable(host);
    }

    @Override
    public void run() {
        host.postUI();
    }

}
