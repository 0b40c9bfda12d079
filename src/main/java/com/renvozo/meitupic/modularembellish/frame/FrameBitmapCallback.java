/*
 * Wraps a bitmap as a pipeline operation: when the image process procedure runs it, the bitmap
 * captured at creation and the live pipeline are passed to FramePreviewController.applyBitmap. The
 * same bitmap is passed on every apply.
 */
package com.renvozo.meitupic.modularembellish.frame;

import android.graphics.Bitmap;

import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;

final class FrameBitmapCallback implements ImageProcessProcedure.PipelineOperation {
    private final Bitmap bitmap;

    private FrameBitmapCallback(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static ImageProcessProcedure.PipelineOperation create(Bitmap bitmap) {
        return new FrameBitmapCallback(bitmap);
    }

    @Override
    public void apply(ImageProcessPipeline pipeline) {
        FramePreviewController.applyBitmap(bitmap, pipeline);
    }
}
