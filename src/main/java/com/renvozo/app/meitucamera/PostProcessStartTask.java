/*
 * A Runnable that calls startRenderThread on the held ActivityPicturePostProcess when run. The
 * constructor is private, so it is built only through create.
 */
package com.renvozo.app.meitucamera;

final class PostProcessStartTask implements Runnable {

    private final ActivityPicturePostProcess process;

    private PostProcessStartTask(ActivityPicturePostProcess process) {
        this.process = process;
    }

    public static Runnable create(final ActivityPicturePostProcess process) {
        return new PostProcessStartTask(process);
    }

    @Override
    public void run() {
        process.startRenderThread();
    }
}
