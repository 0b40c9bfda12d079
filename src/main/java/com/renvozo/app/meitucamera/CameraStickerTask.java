/*
 * Pairs a camera activity with a sticker and, when run, passes both to
 * ActivityCamera.applyStickerSelection. The sticker reference is fixed at creation, not read when
 * the task runs.
 */
package com.renvozo.app.meitucamera;

import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;

final class CameraStickerTask implements Runnable {

    private final ActivityCamera camera;
    private final CameraSticker sticker;

    private CameraStickerTask(ActivityCamera camera, CameraSticker sticker) {
        this.camera = camera;
        this.sticker = sticker;
    }

    public static Runnable create(ActivityCamera camera, CameraSticker sticker) {
        return new CameraStickerTask(camera, sticker);
    }

    @Override
    public void run() {
        ActivityCamera.applyStickerSelection(camera, sticker);
    }
}
