/*
 * Java handle for a native GL filter renderer. The constructor creates a native object whose
 * pointer is kept in nativeInstance, and every method forwards to a native function that takes
 * that pointer first. Setters push filter data, face data, scale type, display rectangle,
 * orientation and mask flags into that object. The render methods draw into a texture, a Bitmap or
 * a NativeBitmap, each passing the current falpha. createEGLContext and terminateEGL forward EGL
 * setup and teardown, and finalize releases the native object when the Java object is collected.
 */
package com.renvozo.core;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.annotation.Keep;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.parse.FilterData;

@Keep
public class MTFilterGLRender {

    static {
        // Runs once on class initialization. If any library is missing, UnsatisfiedLinkError
        // escapes the initializer and later uses of the class fail.
        System.loadLibrary("mttypes");
        System.loadLibrary("android-skia");
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("filtergl");
    }

    /**
     * Opaque native pointer, 0 until nCreate returns, passed as the first argument to every native
     * call.
     */
    protected long nativeInstance = 0;
    /**
     * Opacity passed to every render call; it starts at 1.0 and is changed through the private
     * setRenderAlpha.
     */
    protected float falpha = 1.0f;

    public MTFilterGLRender() {
        nativeInstance = nCreate();
    }

    protected void changeUniformValue(int type, String uniformName, float paramters, int count) {
        nChangeUniformValue(nativeInstance, type, uniformName, paramters, count);
    }

    protected boolean setFilterData(FilterData filterData) {
        // A null FilterData is sent as pointer 0, the same convention setFaceData uses.
        return nSetFilterData(nativeInstance, (filterData != null) ? filterData.nativeInstance : 0);
    }

    public int renderToTexture(int compositeTextureId, int x, int y, int width, int height,
            int lookupTextureId) {
        // Renders the region given by x, y, width and height with the current falpha and returns
        // the native int result.
        return nRenderToOutTexture(nativeInstance, compositeTextureId, x, y, width, height,
                lookupTextureId, falpha);
    }

    public void renderToBitmap(Bitmap bitmap) {
        nRenderToBitmap(nativeInstance, bitmap, falpha);
    }

    public void renderToNativeBitmap(NativeBitmap bitmap) {
        // Unlike setFaceData, this has no null guard: a null NativeBitmap throws
        // NullPointerException when nativeInstance() is called.
        nRenderToNativeBitmap(nativeInstance, bitmap.nativeInstance(), falpha);
    }

    public void setFaceData(FaceData faceData) {
        nSetFaceData(nativeInstance, (faceData != null) ? faceData.nativeInstance() : 0);
    }

    private void setRenderAlpha(float alpha) {
        falpha = alpha;
    }

    protected void isNeedBlurAlongMask(boolean need) {
        nIsNeedBlurAlongMask(nativeInstance, need);
    }

    public void setFilterScaleType(MTFilterType.MTFilterScaleType filterScaleType) {
        // Maps the enum to native codes NO→0, 4_3→1, 16_9→2 and 1_1→3; e.g. Filter_Scale_16_9
        // sends 2. The default branch keeps 0, and a null argument throws NullPointerException at
        // the switch.
        int type = 0;
        switch (filterScaleType) {
            case Filter_Scale_NO:
                type = 0;
                break;
            case Filter_Scale_4_3:
                type = 1;
                break;
            case Filter_Scale_16_9:
                type = 2;
                break;
            case Filter_Scale_1_1:
                type = 3;
                break;
            default:
                break;
        }
        nSetFilterScaleType(nativeInstance, type);
    }

    public void setDisPlayView(RectF rectf) {
        // Packs the rectangle as left, top, right, bottom in that order; a null RectF throws
        // NullPointerException.
        float[] matrixs = new float[] { rectf.left, rectf.top, rectf.right, rectf.bottom };
        nSetDisPlayView(nativeInstance, matrixs);

    }

    public void setOrientation(int orientation) {
        nSetOrientation(nativeInstance, orientation);

    }

    public void setBodyTexture(int bodyid) {
        nSetFabbyTexture(nativeInstance, bodyid);
    }

    public void isNeedEyeMouthMask(boolean need) {
        nIsNeedEyeMouthMask(nativeInstance, need);
    }

    public void createEGLContext() {
        nCreateEGLContext(nativeInstance);
    }

    public void terminateEGL() {
        nTerminateEGL(nativeInstance);
    }

    /********************************* native 接口 *****************************************/
    private native long nCreate();

    private native void nChangeUniformValue(long nativeInstance, int type, String uniformName,
            float paramters, int count);

    private native boolean nSetFilterData(long nativeInstance, long filterData);

    private native int nRenderToOutTexture(long nativeInstance, int compositeTextureId, int x, int y,
            int width, int height, int lookupTextureId, float alpha);

    private native void nRenderToBitmap(long nativeInstance, Bitmap bitmap, float alpha);

    /**
     * @param bitmap 输入bitmap实例
     */
    private native void nRenderToNativeBitmap(long nativeInstance, long bitmap, float alpha);

    private native void nSetFaceData(long nativeInstance, long faceData);

    private native void nIsNeedBlurAlongMask(long nativeInstance, boolean isNeedBlurAlongMask);

    private native void nSetFilterScaleType(long nativeInstance, int type);

    private native void nSetDisPlayView(long nativeInstance, float[] matrixs);

    private native void nSetOrientation(long nativeInstance, int angle);

    private native void nSetFabbyTexture(long nativeInstance, int hairTextureId);

    private native void nIsNeedEyeMouthMask(long nativeInstance, boolean isNeedEyeMouthMask);

    private native void nCreateEGLContext(long nativeInstance);

    private native void nTerminateEGL(long nativeInstance);

    @Override
    protected void finalize() throws Throwable {
        try {
            // Releases the native object even when nativeInstance is 0. The finally block makes
            // Object.finalize run even if nFinalizer throws.
            nFinalizer(nativeInstance);
        } finally {
            super.finalize();
        }
    }

    private native void nFinalizer(long nativeInstance);
}
