package com.renvozo.render;

/**
 * Stand-in for the maker's beauty render (real-time render SDK). Plain: it draws nothing, so the picture
 * passes through unchanged.
 */
public class MTBeautyRender {

    public enum BeautyType {
        Beauty_ScaleBeautyLevel, Beauty_Meiyan_Anatta
    }

    public void setBeautyType(BeautyType type) {
    }

    public void setEnabled(boolean enabled) {
    }

    public void setFactor(int factor) {
    }

    public void setFactor(float factor) {
    }

    public void setLevel(float level) {
    }

    /** Draws nothing: the result is the input texture. */
    public int renderToTexture(int inFrameBuffer, int inTexture, int outFrameBuffer, int outTexture, int width, int height) {
        return inTexture;
    }
}
