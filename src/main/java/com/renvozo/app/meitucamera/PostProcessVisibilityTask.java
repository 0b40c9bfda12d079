/*
 * A Runnable that fixes a visibility flag at creation and, when run, passes it to
 * setControlFrameVisible on the held ActivityPicturePostProcess. It is built only through create.
 */
package com.renvozo.app.meitucamera;

final class PostProcessVisibilityTask implements Runnable {

    private final ActivityPicturePostProcess process;

    private final boolean visible;

    private PostProcessVisibilityTask(final ActivityPicturePostProcess process, final boolean visible) {
        this.process = process;
        this.visible = visible;
    }

    public static Runnable create(final ActivityPicturePostProcess process, final boolean visible) {
        return new PostProcessVisibilityTask(process, visible);
    }

    @Override
    public void run() {
        process.setControlFrameVisible(visible);
    }
}
