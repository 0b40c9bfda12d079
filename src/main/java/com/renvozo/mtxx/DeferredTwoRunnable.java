/*
 * Runnable holding one MainPageHost$1 instance; running it passes that instance to
 * MainPageHost$1.access$1800, and create() builds it.
 */
package com.renvozo.mtxx;

final class DeferredTwoRunnable implements Runnable{
    private final MainPageHost$1 owner;

    private DeferredTwoRunnable(MainPageHost$1 owner) {
        this.owner = owner;
    }

    public static Runnable create(MainPageHost$1 owner) {
        return new DeferredTwoRunnable(owner);
    }

    @Override
    public void run() {
        MainPageHost$1.access$1800(owner);
    }
}
