/*
 * Runnable that, when run, calls the static MaterialSelector.reload with the selector captured by
 * create.
 */
package com.renvozo.meitupic.materialcenter.download;

final class ReloadTask implements Runnable {
    private final MaterialSelector controller;

    private ReloadTask(MaterialSelector controller) {
        this.controller = controller;
    }

    public static Runnable create(MaterialSelector controller) {
        return new ReloadTask(controller);
    }

    @Override
    public void run() {
        MaterialSelector.reload(controller);
    }
}
