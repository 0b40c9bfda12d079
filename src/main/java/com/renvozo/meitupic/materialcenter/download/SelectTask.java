/*
 * Runnable that, when run, hands the captured MaterialSelector and position to the static
 * MaterialSelector.selectPosition; create returns it typed as a plain Runnable.
 */
package com.renvozo.meitupic.materialcenter.download;

final class SelectTask implements Runnable {
    private final MaterialSelector controller;
    private final int position;

    private SelectTask(MaterialSelector controller, int position) {
        this.controller = controller;
        this.position = position;
    }

    public static Runnable create(MaterialSelector controller, int position) {
        return new SelectTask(controller, position);
    }

    @Override
    public void run() {
        MaterialSelector.selectPosition(controller, position);
    }
}
