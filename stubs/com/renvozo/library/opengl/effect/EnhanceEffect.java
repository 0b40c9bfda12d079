package com.renvozo.library.opengl.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.opengl.GLRenderer;
import com.renvozo.library.opengl.MTGLSurfaceView;
import com.renvozo.library.opengl.listener.MTGLBaseListener;

/**
 * Stand-in for the maker's GL enhance effect (GL editor SDK: fill light, brightness, contrast...).
 * Plain: the settings are taken and the picture is left as it is; the GL state listener hears at
 * once that the GL set-up is done, and the result is the source picture.
 */
public class EnhanceEffect {

    private NativeBitmap source;

    public EnhanceEffect(Context context, MteDict params, MTGLSurfaceView view) {
        if (view != null) {
            view.setOnTouchListener(createListener());
        }
    }

    protected MTGLBaseListener createListener() {
        return null;
    }

    public void setRenderMode(int renderMode) {
    }

    public synchronized void setSourceBitmap(NativeBitmap bitmap) {
        source = bitmap != null ? bitmap.copy() : null;
    }

    public void setMaskBitmap(Bitmap mask) {
    }

    public void setLevel(int level) {
    }

    public void setBrightness(float value) {
    }

    public void setContrast(float value) {
    }

    public void setSharpness(float value) {
    }

    public void setSaturation(float value) {
    }

    public void setTemperature(float value) {
    }

    public void setHighlight(float value) {
    }

    public void setShadow(float value) {
    }

    public void setFade(float value) {
    }

    public void setVignette(float value) {
    }

    public void render() {
    }

    public void showOriginal() {
    }

    public void showEffect() {
    }

    public void setGLStateListener(GLRenderer.GLStateListener listener) {
        if (listener != null) {
            listener.onGLCreated();
            listener.onGLChanged();
            listener.onInitGLFinish();
        }
    }

    /** A new NativeBitmap of the result (the source picture), empty when none was set. */
    public synchronized NativeBitmap getResultBitmap() {
        return source != null ? source.copy() : NativeBitmap.createBitmap();
    }
}
