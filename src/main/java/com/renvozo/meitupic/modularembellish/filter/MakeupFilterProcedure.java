/*
 * Renders a makeup material over the procedure's current image on a makeup GL surface and writes
 * the result back into the processing pipeline. Call setup first, then apply. apply registers a
 * latch listener, loads either the preview or the full processed image with the pipeline's face
 * data, parses the material from the filter's content directory and starts the render. It then
 * blocks until the completion callback arrives or 45 seconds pass. On success the rendered bitmap
 * replaces the pipeline image and the pipeline moves to the matching processed state; on timeout
 * or interrupt the pipeline is left unchanged.
 */
package com.renvozo.meitupic.modularembellish.filter;

import android.graphics.Bitmap;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.BitmapHelper;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.makeup.image.MtImageControl;
import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.parse.MakeupDataHelper;
import com.renvozo.makeup.render.MakeupAdvanceRender;
import com.renvozo.makeup.render.MakeupSetting;
import com.renvozo.makeup.surface.MakeupAdvanceSurface;
import com.renvozo.makeup.tool.BitmapData;
import com.renvozo.meitupic.materialcenter.core.entities.FilterEntity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Applies a makeup-based filter to the procedure's image through the makeup GL renderer
 * and replaces the pipeline image with the result.
 */
public class MakeupFilterProcedure implements ImageProcessProcedure.PipelineOperation {
    /**
     * Created with the object and reused across apply calls; releasePool and destroy act on it.
     */
    private final MakeupAdvanceSurface makeupSurface = new MakeupAdvanceSurface();
    private ImageProcessProcedure procedure;
    private FilterEntity filter;
    private String contentPath;
    private boolean previewMode;
    /**
     * Filled with 0 to n-1 for n detected faces, though only the first entry is passed to the
     * surface.
     */
    private int[] faceIndexes;

    /**
     * Must run before apply, which dereferences procedure and filter. It returns this so apply can
     * be chained.
     */
    public MakeupFilterProcedure setup(ImageProcessProcedure procedure,
                                       FilterEntity filter, String contentPath,
                                       boolean previewMode) {
        this.procedure = procedure;
        this.filter = filter;
        this.contentPath = contentPath;
        this.previewMode = previewMode;
        return this;
    }

    @Override
    public void apply(ImageProcessPipeline pipeline) {

        final long makeupRenderStart = System.nanoTime();

        // released once the GL render of the makeup effect has completed
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // The listener is registered before the render starts, so completion cannot arrive
        // unheard. The latch also keeps a countDown that happens before await.
        setRenderListener(new GLRunListenerAdapter() {
            @Override
            public void onMuEffectRenderCompleted() {
                countDownLatch.countDown();
            }
        });

        // The longer side is passed as the maximum show size, for example 3000 for a 3000x2000
        // image.
        if (previewMode) {
            loadImage(procedure.getPreviewProcessedImage(),
                    Math.max(procedure.getPreviewProcessedImage().getWidth(), procedure.getPreviewProcessedImage().getHeight()),
                    procedure.mProcessPipeline.getFaceData());
        } else {
            loadImage(procedure.getProcessedImage(), Math.max(procedure.getProcessedImage().getWidth(), procedure.getProcessedImage().getHeight()),
                    procedure.mProcessPipeline.getFaceData());
        }

        // contentPath is appended with no separator added. The resource directory is a sibling
        // "res" folder of the XML file, so ".../a/makeup.xml" gives ".../a/res". If xmlPath
        // contains no "/", substring throws.
        String xmlPath = filter.getContentDir() + contentPath;
        String fileDir = xmlPath.substring(0, xmlPath.lastIndexOf("/")) + "/res";
        loadMakeup(xmlPath, fileDir, filter.getFilterAlpha());
        updateEffect();

        try {
            // wait at most 45 seconds for the render
            if (!countDownLatch.await(45, TimeUnit.SECONDS)) {
                // On timeout the method returns without reading the result or touching the
                // pipeline.
                return;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that await cleared, so code further up can still see the
            // interrupt.
            Thread.currentThread().interrupt();
            return;
        }

        final long getBitmapFromGL = System.nanoTime();

        // Nanosecond differences divided by 1,000,000 give whole milliseconds.
        Debug.log("MakeUpProcess", "GL render time: " + ((getBitmapFromGL - makeupRenderStart) / 1000000) + "ms");

        Bitmap bitmap = getResultBitmap();

        final long createAndReplaceNativeBitmap = System.nanoTime();

        Debug.log("MakeUpProcess", "get bitmap from GL: " + ((createAndReplaceNativeBitmap - getBitmapFromGL) / 1000000) + "ms");

        // If the result bitmap is unavailable, the pipeline keeps its current image.
        if (BitmapUtils.isAvailable(bitmap)) {
            final NativeBitmap nativeBitmap = NativeBitmap.createBitmap();
            nativeBitmap.setImage(bitmap);
            // The replacement reuses the pipeline's existing face data, since the render does not
            // change face positions.
            procedure.mProcessPipeline.
                    pipeline_replace(nativeBitmap, procedure.mProcessPipeline.getFaceData());

            // The target state matches the image loaded earlier: preview processed in preview
            // mode, otherwise processed.
            if (previewMode) {
                procedure.mProcessPipeline
                        .pipeline_to_state__fast(ImageState.PREVIEW_PROCESSED);
            } else {
                procedure.mProcessPipeline
                        .pipeline_to_state__fast(ImageState.PROCESSED);
            }

            Debug.log("MakeUpProcess", "create and replace NativeBitmap: " + ((System.nanoTime() - createAndReplaceNativeBitmap) / 1000000) + "ms");
        }

    }

    public void setRenderListener(MakeupAdvanceRender.OnGLRunListener listener) {
        if (listener != null) {
            makeupSurface.setOnGLRunListener(listener);
        }
    }

    /**
     * Loads the image and its face data into the makeup renderer.
     */
    public void loadImage(NativeBitmap _image, int maxShowSize,
                          FaceData faceData) {

        // Does nothing when the image is unavailable or faceData is null; faceIndexes then keeps
        // its earlier value and no settings are applied.
        if (BitmapHelper.isAvailable(_image) && faceData != null) {
            MtImageControl.instance().setMaxShowSize(maxShowSize);
            MtImageControl.instance().loadFromImageNativeBitmap(_image);

            final int faceCount = faceData.getFaceCount();
            faceIndexes = new int[faceCount];
            for (int i = 0; i < faceCount; i++) {
                faceIndexes[i] = i;
            }

            makeupSurface.loadImage(MtImageControl.instance(),
                    faceData, faceCount > 0 ? faceIndexes[0] : 0);
            applyMakeupSettings();
        }
    }

    /**
     * Turns off all beautify options so only the makeup effect is rendered.
     */
    private void applyMakeupSettings() {
        final MakeupSetting makeupSetting = new MakeupSetting();
        makeupSetting.setbAutoContrast(false);
        makeupSetting.setbAdjustTune(false);
        makeupSetting.setbCleanFleck(false);
        makeupSetting.setbProtectMidEyebrow(false);
        makeupSetting.setbBrightEye(false);
        makeupSetting.setbDarkCircles(false);
        makeupSetting.setbCulateBeautify(false);
        makeupSetting.setbThinFace(false);
        makeupSetting.setbBigEye(false);
        makeupSetting.setbTune(false);
        makeupSetting.setbTeethWhiten(false);
        makeupSetting.setnBeautyAlpha(0);
        makeupSetting.setHalfFace(false);
        makeupSetting.setMakeupTest(false);
        makeupSetting.setAddExtWhite(false);

        // The settings are applied right after each image load.
        makeupSurface.DoAdvancedMeiYanProc(makeupSetting);
    }

    public void loadMakeup(String xmlPath, String fileDir, int alpha) {

        // If parsing returns null no makeup part is set, but apply still calls updateEffect.
        MakeupData makeupData = MakeupDataHelper.parserMakeupData(xmlPath, fileDir, fileDir);

        if (makeupData != null) {
            makeupData.setMakeupAlpha(alpha);
            makeupSurface.setMakingUpPart(makeupData);
        }

    }

    /**
     * Starts the render whose completion callback releases the latch in apply.
     */
    public void updateEffect() {
        makeupSurface.updateMuEffect();
    }

    public Bitmap getResultBitmap() {
        return MtImageControl.instance().getImage(2, 1.0F);
    }

    public void releasePool() {
        makeupSurface.resetGlPool();
    }

    public void destroy() {
        // Tears down the surface and also releases the image held by MtImageControl.instance().
        makeupSurface.onDestroy();
        MtImageControl.instance().release();
    }

    /**
     * Empty implementations, so a caller such as apply overrides only the callback it needs.
     */
    public static class GLRunListenerAdapter implements MakeupAdvanceRender.OnGLRunListener {

        @Override
        public void onLoadImageEnd() {

        }

        @Override
        public void onMuEffectRenderCompleted() {

        }

        @Override
        public void onSetHairMaskEnd() {

        }

        @Override
        public void onSaveBitmap(boolean success, int code, BitmapData data) {

        }

        @Override
        public void onSaveWithWaterEnd() {

        }
    }

}
