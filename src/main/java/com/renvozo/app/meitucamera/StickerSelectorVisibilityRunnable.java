/*
 * Wraps a call to updateFaceLiftLayout on the given sticker selector fragment so it can be posted
 * to a thread or queue.
 */
package com.renvozo.app.meitucamera;

final class StickerSelectorVisibilityRunnable implements Runnable {
    private final StickerSelectorFragment owner;

    private StickerSelectorVisibilityRunnable(final StickerSelectorFragment owner) {
        this.owner = owner;
    }

    public static Runnable create(final StickerSelectorFragment owner) {
        return new StickerSelectorVisibilityRunnable(owner);
    }

    @Override
    public void run() {
        owner.updateFaceLiftLayout();
    }
}
