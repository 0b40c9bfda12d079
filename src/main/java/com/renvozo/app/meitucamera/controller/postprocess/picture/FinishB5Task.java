/*
 * Runnable holding one b$5 instance; running it passes that instance to b$5.access$1800, which
 * defers the call to whoever runs the task.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

/**
 * 在 Runnable 中回调 b$5
 */
final class FinishB5Task implements Runnable {
    private final b$5 owner;

    private FinishB5Task(final b$5 owner) {
        this.owner = owner;
    }

    public static Runnable create(final b$5 owner) {
        return new FinishB5Task(owner);
    }

    @Override
    public void run() {
        b$5.access$1800(owner);
    }
}
