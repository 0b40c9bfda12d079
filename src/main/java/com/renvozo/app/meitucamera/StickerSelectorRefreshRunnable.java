/*
 * Wraps a call to refreshStickers on the given sticker selector fragment so it can be posted to a
 * thread or queue.
 */
package com.renvozo.app.meitucamera;

final class StickerSelectorRefreshRunnable implements Runnable {
    private final StickerSelectorFragment owner;

    private StickerSelectorRefreshRunnable(final StickerSelectorFragment owner) {
        this.owner = owner;
    }

    public static Runnable create(final StickerSelectorFragment owner) {
        return new StickerSelectorRefreshRunnable(owner);
    }

    @Override
    public void run() {
        owner.refreshStickers();
    }
}
