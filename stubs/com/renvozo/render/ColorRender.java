package com.renvozo.render;

/**
 * Stand-in for the maker's colour render (real-time render SDK). Plain: it draws nothing, so the picture
 * passes through unchanged.
 */
public class ColorRender {

    public void init() {
    }

    public void setIntensity(float intensity) {
    }

    /** Draws nothing: the result is the input texture. */
    public int renderToTexture(int inFrameBuffer, int inTexture, int outFrameBuffer, int outTexture, int width, int height) {
        return inTexture;
    }
}
