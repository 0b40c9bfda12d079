package com.renvozo.makeup.render;

import com.renvozo.makeup.tool.BitmapData;

/**
 * Stand-in for the maker's still-picture makeup renderer (makeup SDK): only its listener type is
 * used here.
 */
public class MakeupAdvanceRender {

    public interface OnGLRunListener {
        void onLoadImageEnd();

        void onMuEffectRenderCompleted();

        void onSetHairMaskEnd();

        void onSaveBitmap(boolean success, int code, BitmapData data);

        void onSaveWithWaterEnd();
    }
}
