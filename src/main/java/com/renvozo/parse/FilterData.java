/*
 * Java wrapper over a native filter object addressed by the nativeInstance handle. The no-argument
 * constructor gets a new object from nCreate, while the long constructor adopts a given handle,
 * caches its values and passes the device model to nSetPhoneType. Getters re-read from native and
 * refresh the Java copy, setters write both native and the copy, and finalize hands the handle to
 * nFinalizer when the wrapper is collected.
 */
package com.renvozo.parse;

import android.os.Build;
import android.support.annotation.Keep;

@Keep
public class FilterData {

    /**
     * Handle passed as first argument to every native call, so it has to stay valid for as long as
     * this wrapper is used.
     */
    public long nativeInstance;
    /**
     * Each getter overwrites its copy from native before returning it, so callers always see the
     * native value, not an older cached one.
     */
    private float filterAlpha;
    private float darkAlpha;
    private float blurAlongAlpha;
    private float skinAlpha;
    private float whiteAlpha;
    private int darkOrder;
    private String darkStyle;
    private boolean needFaceData;
    private boolean needBodyMask;

    /**
     * Only nCreate runs here: the cached fields keep Java defaults and nSetPhoneType is not
     * called.
     */
    public FilterData() {
        nativeInstance = nCreate();
    }

    /**
     * Reads every cached value except darkStyle from the adopted handle, then sets the phone type
     * to Build.MODEL.
     */
    public FilterData(long nativeInstance) {
        this.nativeInstance = nativeInstance;
        filterAlpha = nGetFilterAlpha(nativeInstance);
        darkAlpha = nGetDarkAlpha(nativeInstance);
        skinAlpha = nGetSkinAlpha(nativeInstance);
        whiteAlpha = nGetWhiteAlpha(nativeInstance);
        darkOrder = nGetDarkOrder(nativeInstance);
        blurAlongAlpha = nGetBlurAlongAlpha(nativeInstance);
        needFaceData = isNeedFaceData(nativeInstance);
        needBodyMask = isNeedBodyMask(nativeInstance);
        nSetPhoneType(nativeInstance, Build.MODEL);
    }

    public float getFilterAlpha() {
        filterAlpha = nGetFilterAlpha(nativeInstance);
        return filterAlpha;
    }

    public void setFilterAlpha(float filterAlpha) {
        nSetFilterAlpha(nativeInstance, filterAlpha);
        this.filterAlpha = filterAlpha;
    }

    public float getDarkAlpha() {
        darkAlpha = nGetDarkAlpha(nativeInstance);
        return darkAlpha;
    }

    public void setDarkAlpha(float darkAlpha) {
        nSetDarkAlpha(nativeInstance, darkAlpha);
        this.darkAlpha = darkAlpha;
    }

    public float getBlurAlongAlpha() {
        blurAlongAlpha = nGetBlurAlongAlpha(nativeInstance);
        return blurAlongAlpha;
    }

    public void setBlurAlongAlpha(float blurAlongAlpha) {
        nSetBlurAlongAlpha(nativeInstance, blurAlongAlpha);
        this.blurAlongAlpha = blurAlongAlpha;
    }

    public float getSkinAlpha() {
        skinAlpha = nGetSkinAlpha(nativeInstance);
        return skinAlpha;
    }

    public void setSkinAlpha(float skinAlpha) {
        this.skinAlpha = skinAlpha;
        nSetSkinAlpha(nativeInstance, skinAlpha);
    }

    public float getWhiteAlpha() {
        whiteAlpha = nGetWhiteAlpha(nativeInstance);
        return whiteAlpha;
    }

    public void setWhiteAlpha(float whiteAlpha) {
        this.whiteAlpha = whiteAlpha;
        nSetWhiteAlpha(nativeInstance, whiteAlpha);
    }

    /**
     * Passes layer index, uniform name and value straight to native without touching any cached
     * field.
     */
    public void changeUniformValue(int frameLayerIndex, String name, float value) {
        nChangeUniformValue(nativeInstance, frameLayerIndex, name, value);
    }

    public void changeTextureValue(String uniformName, String textureName) {
        nChangeInputTextureValue(nativeInstance, uniformName, textureName);
    }

    public String getDarkStyle() {
        darkStyle = nGetDarkStyle(nativeInstance);
        return darkStyle;
    }

    /**
     * A null style is cached as null but sent to native as an empty string, so a later
     * getDarkStyle returns what native reports for empty.
     */
    public void setDarkStyle(String darkStyle) {
        this.darkStyle = darkStyle;
        if (darkStyle == null) {
            nSetDarkStyle(nativeInstance, "");
        } else {
            nSetDarkStyle(nativeInstance, darkStyle);
        }
    }

    /**
     * Read-only like the two flag getters below: no setter exists, the values come only from
     * native.
     */
    public int getDarkOrder() {
        darkOrder = nGetDarkOrder(nativeInstance);
        return darkOrder;
    }

    public boolean isNeedFaceData() {
        needFaceData = isNeedFaceData(nativeInstance);
        return needFaceData;
    }

    public boolean isNeedBodyMask() {
        needBodyMask = isNeedBodyMask(nativeInstance);
        return needBodyMask;
    }

    private native long nCreate();

    private native float nGetFilterAlpha(long nativeInstance);

    private native void nSetFilterAlpha(long nativeInstance, float filterAlpha);

    private native float nGetDarkAlpha(long nativeInstance);

    private native void nSetDarkAlpha(long nativeInstance, float darkAlpha);

    private native float nGetSkinAlpha(long nativeInstance);

    private native void nSetSkinAlpha(long nativeInstance, float skinAlpha);

    private native float nGetWhiteAlpha(long nativeInstance);

    private native void nSetWhiteAlpha(long nativeInstance, float whiteAlpha);

    private native int nGetDarkOrder(long nativeInstance);

    private native String nGetDarkStyle(long nativeInstance);

    private native void nSetDarkStyle(long nativeInstance, String darkStyle);

    private native float nGetBlurAlongAlpha(long nativeInstance);

    private native void nSetBlurAlongAlpha(long nativeInstance, float blurAlongAlpha);

    private native void nSetPhoneType(long nativeInstance, String phoneType);

    private native void nChangeUniformValue(long nativeInstance, int frameLayerIndex, String uniformName, float value);

    private native void nChangeInputTextureValue(long nativeInstance, String uniformName, String textureName);

    private native boolean isNeedFaceData(long nativeInstance);

    private native boolean isNeedBodyMask(long nativeInstance);

    private native void nFinalizer(long nativeInstance);

    /**
     * Runs on the finalizer thread at a time the collector chooses; super.finalize still runs if
     * nFinalizer throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            nFinalizer(nativeInstance);
        } finally {
            super.finalize();
        }
    }

}
