/*
 * Runnable that holds one MainActivity and, when run, passes it to the static
 * MainActivity.access$2200.
 */
package com.renvozo.mtxx;

final class MainRunnable implements Runnable {

    private final MainActivity activity;

    public static Runnable create(MainActivity activity) {
        return new MainRunnable(activity);
    }

    private MainRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.access$2200
                (activity);
    }
}
