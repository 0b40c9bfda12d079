/*
 * A Runnable that calls handleSelfieDataLost on the held ActivityPicturePostProcess when run. The
 * constructor is private, so it is built only through create.
 */
package com.renvozo.app.meitucamera;

final class PostProcessFinishTask implements Runnable {

    private final ActivityPicturePostProcess process;

    private PostProcessFinishTask(final ActivityPicturePostProcess process) {
        this.process = process;
    }

    public static Runnable create(final ActivityPicturePostProcess process) {
        return new PostProcessFinishTask(process);
    }

    @Override
    public void run() {
        process.handleSelfieDataLost();
    }
}
