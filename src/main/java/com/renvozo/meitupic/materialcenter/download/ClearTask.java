/*
 * Runnable that, when run, calls the static MaterialSelector.clearSelection with the selector
 * captured by create.
 */
package com.renvozo.meitupic.materialcenter.download;

final class ClearTask implements Runnable {
    private final MaterialSelector controller;

    private ClearTask(MaterialSelector controller) {
        this.controller = controller;
    }

    public static Runnable create(MaterialSelector controller) {
        return new ClearTask(controller);
    }

    @Override
    public void run() {
        MaterialSelector.clearSelection(controller);
    }
}
