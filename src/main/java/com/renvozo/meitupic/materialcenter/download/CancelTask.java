/*
 * Runnable that, when run, calls the static MaterialSelector.cancel with the selector captured by
 * create.
 */
package com.renvozo.meitupic.materialcenter.download;

final class CancelTask implements Runnable {
    private final MaterialSelector controller;

    private CancelTask(MaterialSelector controller) {
        this.controller = controller;
    }

    public static Runnable create(MaterialSelector controller) {
        return new CancelTask(controller);
    }

    @Override
    public void run() {
        MaterialSelector.cancel(controller);
    }
}
