/*
 * Runnable that, when run, calls the static MaterialSelector.resume with the selector captured by
 * create.
 */
package com.renvozo.meitupic.materialcenter.download;

final class ResumeTask implements Runnable {
    private final MaterialSelector controller;

    private ResumeTask(MaterialSelector controller) {
        this.controller = controller;
    }

    public static Runnable create(MaterialSelector controller) {
        return new ResumeTask(controller);
    }

    @Override
    public void run() {
        MaterialSelector.resume(controller);
    }
}
