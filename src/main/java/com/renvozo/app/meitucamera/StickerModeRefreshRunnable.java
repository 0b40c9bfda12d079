/*
 * Wraps a call to refresh on the given StickerMode so it can be posted to a thread or queue.
 */
package com.renvozo.app.meitucamera;

final class StickerModeRefreshRunnable implements Runnable {
    private final StickerMode owner;

    private StickerModeRefreshRunnable(final StickerMode owner) {
        this.owner = owner;
    }

    public static Runnable create(final StickerMode owner) {
        return new StickerModeRefreshRunnable(owner);
    }

    @Override
    public void run() {
        owner.refresh();
    }
}
