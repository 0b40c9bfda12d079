/*
 * The Runnable that loadPreview submits to the thread pool; it passes the loaded source bitmap to
 * setPreviewBitmap, which hands it to the editor and fits the projection once loading ends.
 */
package com.renvozo.meitupic.modularbeautify.buffing;

import com.renvozo.core.types.NativeBitmap;

final class PreviewRunnable implements Runnable {

    private final ActivityBuffing activity;
    private final NativeBitmap bitmap;

    private PreviewRunnable(ActivityBuffing activity, NativeBitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    public static Runnable create(ActivityBuffing activity, NativeBitmap bitmap) {
        return new PreviewRunnable(activity, bitmap);
    }

    @Override
    public void run() {
        activity.setPreviewBitmap(bitmap);
    }
}
