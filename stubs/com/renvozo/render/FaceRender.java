package com.renvozo.render;

import com.renvozo.core.types.FaceData;
import com.renvozo.parse.FilterData;
import com.renvozo.render.listener.RenderListener;

/**
 * Stand-in for the maker's face filter render (real-time render SDK). Plain: it draws nothing, so the picture
 * passes through unchanged.
 */
public class FaceRender {

    public void setFaceData(FaceData faceData) {
    }

    public void setOrientation(int orientation) {
    }

    public void setFilterData(FilterData filterData) {
    }

    public void setFilterIntensity(float intensity) {
    }

    public void setRenderListener(RenderListener listener) {
    }

    /** Draws nothing: the result is the input texture. */
    public int renderToTexture(int inFrameBuffer, int inTexture, int outFrameBuffer, int outTexture, int width, int height) {
        return inTexture;
    }
}
