/*
 * Runnable that, when run, passes its stored IMGMainActivity$1 instance to the static
 * IMGMainActivity$1.runDelegate, so that call can be posted or scheduled as a plain task.
 */
package com.renvozo.mtxx.img;

final class DelegatingRunnable implements Runnable {

    private final IMGMainActivity$1 outer;

    private DelegatingRunnable(final IMGMainActivity$1 outer) {
        this.outer = outer;
    }

    public static Runnable create(final IMGMainActivity$1 outer) {
        return new DelegatingRunnable(outer);
    }

    @Override
    public void run() {
        IMGMainActivity$1.runDelegate(this.outer);
    }
}
