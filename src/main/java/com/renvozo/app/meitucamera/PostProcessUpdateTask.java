/*
 * A Runnable that calls updateModelComplete on the held ActivityPicturePostProcess when run. The
 * constructor is private, so it is built only through create.
 */
package com.renvozo.app.meitucamera;

final class PostProcessUpdateTask implements Runnable {

    private final ActivityPicturePostProcess process;

    private PostProcessUpdateTask(final ActivityPicturePostProcess process) {
        this.process = process;
    }

    public static Runnable create(final ActivityPicturePostProcess process) {
        return new PostProcessUpdateTask(process);
    }

    @Override
    public void run() {
        process.updateModelComplete();
    }
}
