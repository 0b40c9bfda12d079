/*
 * Runnable that captures a MaterialSelector, an enabled flag and a position. When run, it passes
 * all three unchanged to the static MaterialSelector.applySelection. The create factory hides the
 * private constructor and returns the task typed as a plain Runnable.
 */
package com.renvozo.meitupic.materialcenter.download;

final class ApplyTask implements Runnable {
    private final MaterialSelector controller;
    private final boolean enabled;
    private final int position;

    private ApplyTask(MaterialSelector controller, boolean enabled, int position) {
        this.controller = controller;
        this.enabled = enabled;
        this.position = position;
    }

    public static Runnable create(MaterialSelector controller, boolean enabled, int position) {
        return new ApplyTask(controller, enabled, position);
    }

    @Override
    public void run() {
        MaterialSelector.applySelection(controller, enabled, position);
    }
}
