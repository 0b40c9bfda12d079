/*
 * Skin-smoothing editor: it supplies a BeautyScrawlController built on the shared renderer and
 * routes both processing hooks to BeautyProcessor.skinBeautyInternational, which changes the
 * bitmap in place using face data from the FaceDataManager singleton. processBitmap always runs at
 * full strength; applyProcess passes its strength through.
 */
package com.renvozo.meitupic.modularbeautify.editor;

import android.content.Context;

import com.renvozo.core.processor.BeautyProcessor;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.opengl.BeautyScrawlController;
import com.renvozo.library.opengl.GLScrawlController;
import com.renvozo.library.opengl.MTGLSurfaceView;
import com.renvozo.library.opengl.widget.UpShowView;
import com.renvozo.meitupic.modularbeautify.FaceDataManager;

public class SkinBeautyEditor extends BaseEditor {
    @Override
    protected GLScrawlController createController(Context context, MTGLSurfaceView imgSurfaceView, UpShowView upShowView) {
        return new BeautyScrawlController(context, imgSurfaceView, upShowView, renderer);
    }

    @Override
    public void processBitmap(NativeBitmap bitmap) {
        applySkinBeauty(bitmap, 1f);
    }

    @Override
    protected void applyProcess(NativeBitmap bitmap, float strength) {
        applySkinBeauty(bitmap, strength);
    }

    private void applySkinBeauty(NativeBitmap bitmap, float strength) {
        // Reads face data and inter points afresh on each call, so they must be loaded before any
        // processing runs.
        BeautyProcessor.skinBeautyInternational(bitmap,
                FaceDataManager.getInstance().getFaceData(), FaceDataManager.getInstance().getInterPoint(), 0, strength);
    }
}
