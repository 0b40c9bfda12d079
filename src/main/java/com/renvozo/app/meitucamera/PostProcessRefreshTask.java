/*
 * A Runnable that calls beautyPortraitRefresh on the held ActivityPicturePostProcess when run. The
 * constructor is private, so it is built only through create.
 */
package com.renvozo.app.meitucamera;

final class PostProcessRefreshTask implements Runnable {

    private final ActivityPicturePostProcess process;

    private PostProcessRefreshTask(final ActivityPicturePostProcess process) {
        this.process = process;
    }

    public static Runnable create(final ActivityPicturePostProcess process) {
        return new PostProcessRefreshTask(process);
    }

    @Override
    public void run() {
        process.beautyPortraitRefresh();
    }
}
