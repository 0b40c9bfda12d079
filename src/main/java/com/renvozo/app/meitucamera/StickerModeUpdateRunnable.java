/*
 * Wraps a call to update on the given StickerMode so it can be posted to a thread or queue.
 */
package com.renvozo.app.meitucamera;

final class StickerModeUpdateRunnable implements Runnable {
    private final StickerMode owner;

    private StickerModeUpdateRunnable(final StickerMode owner) {
        this.owner = owner;
    }

    public static Runnable create(final StickerMode owner) {
        return new StickerModeUpdateRunnable(owner);
    }

    @Override
    public void run() {
        owner.update();
    }
}
