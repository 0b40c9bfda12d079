/*
 * A Runnable that calls stopRenderThread on the held ActivityPicturePostProcess when run. The
 * constructor is private, so it is built only through create.
 */
package com.renvozo.app.meitucamera;

final class PostProcessStopTask implements Runnable {

    private final ActivityPicturePostProcess process;

    private PostProcessStopTask(final ActivityPicturePostProcess process) {
        this.process = process;
    }

    public static Runnable create(final ActivityPicturePostProcess process) {
        return new PostProcessStopTask(process);
    }

    @Override
    public void run() {
        process.stopRenderThread();
    }
}
