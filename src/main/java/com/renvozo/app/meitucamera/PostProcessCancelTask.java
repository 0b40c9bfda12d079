/*
 * A Runnable that calls openPublish on the held ActivityPicturePostProcess when run. The
 * constructor is private, so it is built only through create.
 */
package com.renvozo.app.meitucamera;

final class PostProcessCancelTask implements Runnable {

    private final ActivityPicturePostProcess process;

    private PostProcessCancelTask(final ActivityPicturePostProcess process) {
        this.process = process;
    }

    public static Runnable create(final ActivityPicturePostProcess process) {
        return new PostProcessCancelTask(process);
    }

    @Override
    public void run() {
        process.openPublish();
    }
}
