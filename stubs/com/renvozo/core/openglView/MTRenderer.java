package com.renvozo.core.openglView;

import com.renvozo.core.types.NativeBitmap;

/**
 * Stand-in for the maker's GL renderer (image SDK). Plain: it has no surface (size 0) and no GL
 * thread, so draw runs are dropped.
 */
public class MTRenderer {

    public interface Complete {
        void complete();
    }

    public interface SaveComplete {
        void complete(NativeBitmap bitmap);
    }

    public interface RenderComplete {
        void onSurfaceCreated();

        void onSurfaceDestroyed();

        void onDrawFrame();
    }

    private MTEffectBase mEffect;

    public void setEffect(MTEffectBase effect) {
        mEffect = effect;
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public int getOutputWidth() {
        return 0;
    }

    public int getOutputHeight() {
        return 0;
    }

    public void showExtraTexture(boolean show) {
    }

    public boolean getIsRunning() {
        return false;
    }

    public void addDrawRun(Runnable run) {
    }

    public DoubleBuffer getDoubleBuffer() {
        return null;
    }

    public MTOpenGL getMTOpenGL() {
        return null;
    }
}
