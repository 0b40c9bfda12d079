/*
 * Task that, when run, passes its stored IMGMainActivity$2 instance to the static
 * IMGMainActivity$2.runSecondStep, so that step can be posted or scheduled as a plain Runnable.
 */
package com.renvozo.mtxx.img;

final class SecondStepRunnable implements Runnable {

    private final IMGMainActivity$2 outer;

    private SecondStepRunnable(final IMGMainActivity$2 outer) {
        this.outer = outer;
    }

    public static Runnable create(final IMGMainActivity$2 outer) {
        return new SecondStepRunnable(outer);
    }

    @Override
    public void run() {
        IMGMainActivity$2.runSecondStep(this.outer);
    }
}
