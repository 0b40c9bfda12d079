package com.renvozo.makeup.render;

import com.renvozo.core.types.FaceData;
import com.renvozo.makeup.parse.MakeupData;

import java.util.List;

/**
 * Stand-in for the maker's real-time makeup and AR renderer (makeup SDK). Plain: it needs no
 * detectors and draws nothing, so the frame passes through unchanged.
 */
public class MakeupRealTimeRenderer {

    public enum FaceLiftType {
        FL_EYE_TRANS, FL_SCALE_ALANASI, FL_FACE_TRANS, FL_JAW_TRANS, FL_MOUTH_TRANS
    }

    public void init() {
    }

    public void release() {
    }

    public void SetHaveOutFilter(boolean haveOutFilter) {
    }

    public void changeEachFaceEffectByOrder() {
    }

    public void clearRendererCallBackObj() {
    }

    public void clearRendererCallBackTag() {
    }

    public void loadMakeupEffect(List<MakeupData> data) {
    }

    public void loadMakeupEffect(MakeupData data, int faceId) {
    }

    public void loadMakeupColorFilter(List<MakeupData> data) {
    }

    public void loadBackGroundFigure(List<MakeupData> data) {
    }

    public void onTouchBegin(int x, int y, int pointerId) {
    }

    public void onTouchMove(int x, int y, int pointerId) {
    }

    public void onTouchEnd(int x, int y, int pointerId) {
    }

    public void pauseBGM() {
    }

    public void resumeBGM() {
    }

    public void preSetStaticMakeupAlpha(float alpha) {
    }

    public void setStaticMakeupAlpha(float alpha) {
    }

    public void setBeautifyAlpha(float alpha) {
    }

    public void setBodyMaskTexture(int texture, int width, int height) {
    }

    public void setHairMaskTexture(int texture, int width, int height) {
    }

    public void setGyroscopeInfo(float[] quaternion) {
    }

    public void setRenderFrameIsForImageCapture(boolean forCapture) {
    }

    public void setRendererCallBackObj(RealtimeRendererCallBack callBack) {
    }

    public void setRendererCallBackTag(Object tag, boolean replay) {
    }

    public void setSceneEffectVisible(boolean visible) {
    }

    public void setStrokeEffectVisible(boolean visible) {
    }

    public void setTrackPointsVisible(boolean visible) {
    }

    public void setSoundEnable(boolean enable) {
    }

    public void setSoundVolume(float volume) {
    }

    public void setValidRect(int width, int height, int left, int top, int right, int bottom) {
    }

    public void setDeviceOrientation(int orientation, boolean backCamera) {
    }

    public void setTextureOrientation(int orientation, boolean backCamera, boolean sameToPreview) {
    }

    public void setFaceLiftParam(FaceLiftType type, float value) {
    }

    public void updateFaceData(byte[] frame, FaceData faceData, int width, int height, int orientation, boolean backCamera) {
    }

    public void updateFaceData(byte[] frame, int format, FaceData faceData, int width, int height, int orientation, boolean backCamera) {
    }

    public boolean isNeedRtFaceDetector() {
        return false;
    }

    public boolean isNeedRtBodySegemntDetector() {
        return false;
    }

    public boolean isNeedRtHairSegemntDetector() {
        return false;
    }

    public boolean isNeedHumanActionDetector() {
        return false;
    }

    public boolean isNeedRtGenderDetector() {
        return false;
    }

    public boolean isNeedTouchListener() {
        return false;
    }

    /**
     * A rotation quaternion (x, y, z, w) is usable when it has four finite parts and unit length
     * (within float rounding).
     */
    public static boolean isQuaternionCorrect(float[] quaternion) {
        if (quaternion == null || quaternion.length != 4) {
            return false;
        }
        double norm = 0;
        for (float v : quaternion) {
            if (Float.isNaN(v) || Float.isInfinite(v)) {
                return false;
            }
            norm += (double) v * v;
        }
        return Math.abs(Math.sqrt(norm) - 1.0) < 1e-3;
    }

    /** Draws nothing: the result is the input texture. */
    public int onDrawFrame(int inTexture, int outTexture, int width, int height, int inFrameBuffer, int outFrameBuffer) {
        return inTexture;
    }
}
