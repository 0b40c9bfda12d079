package com.renvozo.core.openglView;

/**
 * Stand-in for the maker's GL effect base (image SDK). Plain: an effect bound to a view and its
 * renderer, drawing nothing.
 */
public class MTEffectBase {

    protected MTSurfaceView mSurfaceView;
    protected MTRenderer mRenderer;

    public void init() {
    }

    public void release() {
    }

    public void setRenderer(MTRenderer renderer) {
        mRenderer = renderer;
    }
}
