/*
 * Installs a caller-supplied bitmap as the camera's current picture on a worker thread, then runs
 * an optional callback. create builds the runnable, and run writes the shared CameraStateHolder
 * fields and posts a ModeVisibilityEvent whose flag tells whether the bitmap was usable.
 */
package com.renvozo.app.meitucamera.controller.picturepreview;

import android.graphics.Bitmap;

import com.renvozo.app.meitucamera.event.ModeVisibilityEvent;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.meitupic.camera.CameraStateHolder;

import org.greenrobot.eventbus.EventBus;

final class ApplyBitmapRunnable implements Runnable {
    private final Bitmap bitmap;
    private final Runnable callback;

    private ApplyBitmapRunnable(Bitmap bitmap, Runnable callback) {
        this.bitmap = bitmap;
        this.callback = callback;
    }

    public static Runnable create(Bitmap bitmap, Runnable callback) {
        return new ApplyBitmapRunnable(bitmap, callback);
    }

    /**
     * Exif is cleared because a bare bitmap carries none, and aspectRatio is height over width, so
     * a bitmap 1080 wide and 1920 high gives about 1.78. The callback runs after both outcomes, on
     * the same pool thread.
     */
    @Override
    public void run() {
        if (BitmapUtils.isAvailable(bitmap)) {
            CameraStateHolder.getInstance().currentBitmap.value = bitmap;
            CameraStateHolder.getInstance().exifData.value = null;
            CameraStateHolder.getInstance().aspectRatio.value = 1f * bitmap.getHeight() / bitmap.getWidth();
            CameraStateHolder.getInstance().bitmapReady.value = true;
            CameraStateHolder.getInstance().processEnabled.value = true;
            CameraStateHolder.getInstance().imageLoaded.value = true;
            EventBus.getDefault().post(new ModeVisibilityEvent(1, true));
        } else {
            EventBus.getDefault().post(new ModeVisibilityEvent(1, false));
        }
        if (callback != null) {
            callback.run();
        }
    }
}
