package com.renvozo.core.openglView;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.renvozo.core.openglEffect.MTDeformationEffect;
import com.renvozo.core.types.NativeBitmap;

/**
 * Stand-in for the maker's GL picture view (image SDK). Plain: no GL thread is started and
 * nothing is drawn; the picture given is kept as it is, every callback is called at once, and the
 * result is that picture.
 */
public class MTSurfaceView extends SurfaceView {

    public enum ViewType {
        MT_DEFORMATION_VIEW
    }

    /** The touch handling of the view; plain, it moves nothing. */
    public static class GestureListener {
        public void handleActionDown(MotionEvent event) {
        }

        public void handleActionMove(MotionEvent event) {
        }

        public void handleActionUp(MotionEvent event) {
        }

        public void handleActionPointerDown(MotionEvent event) {
        }

        public void handlePointerUp(MotionEvent event) {
        }
    }

    public MTEffectBase mProcessor;
    public GestureListener mListener = new GestureListener();
    protected MTRenderer mRenderer = new MTRenderer();
    private Bitmap mBitmap;

    public MTSurfaceView(Context context) {
        this(context, null);
    }

    public MTSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewType(ViewType type) {
        if (type == ViewType.MT_DEFORMATION_VIEW) {
            setViewType(new MTDeformationEffect());
        }
    }

    public void setViewType(MTEffectBase effect) {
        mProcessor = effect;
        effect.mSurfaceView = this;
        effect.setRenderer(mRenderer);
        effect.init();
    }

    public void setBackgroundColor(int r, int g, int b, int a) {
    }

    public void setBitmap(Bitmap bitmap, MTRenderer.Complete complete) {
        setBitmapWithNoShow(bitmap, complete);
    }

    public void setBitmapWithNoShow(Bitmap bitmap, MTRenderer.Complete complete) {
        mBitmap = bitmap;
        if (complete != null) {
            complete.complete();
        }
    }

    /** Hands a new NativeBitmap of the current picture to the callback at once. */
    public void getResultBitmap(MTRenderer.SaveComplete saveComplete) {
        if (saveComplete != null) {
            NativeBitmap result = NativeBitmap.createBitmap();
            if (mBitmap != null && !mBitmap.isRecycled()) {
                result.setImage(mBitmap);
            }
            saveComplete.complete(result);
        }
    }

    /** The surface counts as created as soon as the callback is set (posted to the main thread). */
    public void setRenderComplete(final MTRenderer.RenderComplete renderComplete) {
        if (renderComplete != null) {
            new Handler(Looper.getMainLooper()).post(renderComplete::onSurfaceCreated);
        }
    }

    public void showOrgTexture(boolean show) {
    }

    public void requestRender() {
    }

    public void releaseGL() {
        if (mProcessor != null) {
            mProcessor.release();
        }
    }

    /** The user's changes as a GL 4x4 matrix: none, so the identity. */
    public float[] getHandleChangeMatrix() {
        return new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    }
}
