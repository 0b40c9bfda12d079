/*
 * Runnable that, when run, calls the static MaterialSelector.pause with the selector captured by
 * create.
 */
package com.renvozo.meitupic.materialcenter.download;

final class PauseTask implements Runnable {
    private final MaterialSelector controller;

    private PauseTask(MaterialSelector controller) {
        this.controller = controller;
    }

    public static Runnable create(MaterialSelector controller) {
        return new PauseTask(controller);
    }

    @Override
    public void run() {
        MaterialSelector.pause(controller);
    }
}
