/*
 * Runnable that, when run, hands the captured MaterialSelector and position to the static
 * MaterialSelector.scrollToPosition; create returns it typed as a plain Runnable.
 */
package com.renvozo.meitupic.materialcenter.download;

final class ScrollTask implements Runnable {
    private final MaterialSelector controller;
    private final int position;

    private ScrollTask(MaterialSelector controller, int position) {
        this.controller = controller;
        this.position = position;
    }

    public static Runnable create(MaterialSelector controller, int position) {
        return new ScrollTask(controller, position);
    }

    @Override
    public void run() {
        MaterialSelector.scrollToPosition(controller, position);
    }
}
