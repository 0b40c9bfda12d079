/*
 * Wraps a LayoutRunnableFactory in a Runnable whose run passes that factory to the static
 * LayoutRunnableFactory.access$3600 when the task is executed.
 */
package com.renvozo.meitupic.modularembellish.filter;

final class ControllerTask implements Runnable {

    private final LayoutRunnableFactory owner;

    private ControllerTask(LayoutRunnableFactory owner) {
        this.owner = owner;
    }

    public static Runnable create(LayoutRunnableFactory runnableFactory) {
        return new ControllerTask(runnableFactory);
    }

    @Override
    public void run() {
        LayoutRunnableFactory.access$3600(owner);
    }

}
