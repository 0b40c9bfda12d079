/*
 * Wraps a controller so that its loadWildSticker can run as a ThreadPool task; the private
 * constructor means instances come only from create.
 */
package com.renvozo.app.meitucamera.controller.album;

final class WildStickerLoader implements Runnable {

    private final ArStickerController controller;

    private WildStickerLoader(final ArStickerController arStickerController) {
        this.controller = arStickerController;
    }

    public static Runnable create(final ArStickerController arStickerController) {
        return new WildStickerLoader(arStickerController);
    }

    @Override
    public void run() {
        controller.loadWildSticker();
    }
}
