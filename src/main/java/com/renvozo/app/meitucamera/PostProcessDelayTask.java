/*
 * A Runnable that fixes a delay value at creation and, when run, passes it to
 * hideControlFrameDelay on the held ActivityPicturePostProcess. It is built only through create.
 */
package com.renvozo.app.meitucamera;

final class PostProcessDelayTask implements Runnable {

    private final ActivityPicturePostProcess process;

    private final long delay;

    private PostProcessDelayTask(final ActivityPicturePostProcess process, final long delay) {
        this.process = process;
        this.delay = delay;
    }

    public static Runnable create(final ActivityPicturePostProcess process, final long delay) {
        return new PostProcessDelayTask(process, delay);
    }

    @Override
    public void run() {
        process.hideControlFrameDelay(delay);
    }
}
