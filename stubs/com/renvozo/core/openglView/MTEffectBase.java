package com.renvozo.core.openglView;

import com.renvozo.render.MTRenderThread;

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

    /** Asks the bound view for a new frame. */
    public void requestRender() {
        if (mSurfaceView != null) {
            mSurfaceView.requestRender();
        }
    }

    /** Continuous drawing of a live picture; plain, there is no render loop to start. */
    public void resumePreview() {
    }

    /** Stops continuous drawing; plain, there is no render loop to stop. */
    public void pausePreview() {
    }

    /** The render thread's state callback; plain, there is no render thread to report. */
    public void setRenderStateCallback(MTRenderThread.MTRenderState callback) {
    }
}
