package com.renvozo.library.camera.component.facedetector;

import android.graphics.Rect;

import com.renvozo.core.types.FaceData;
import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.MTCamera;

import java.util.List;

/**
 * Stand-in for the maker's camera SDK: face detection on the preview frames. The plain device has
 * no frames, so no face is ever reported.
 */
public class FaceDetectComponent extends CameraComponent {

    public interface FaceDetectListener {
        boolean isFaceDetectRequired();

        void onFaceDetected(FaceData data, List<Rect> visibleFaceRects, byte[] fullFrame, int frameWidth,
                            int frameHeight, int cameraOrientation, MTCamera.Facing facing);
    }

    private FaceDetectListener listener;
    private boolean genderDetectEnabled;
    private int effectId;

    public void setFaceDetectListener(FaceDetectListener listener) {
        this.listener = listener;
    }

    public void setGenderDetectEnabled(boolean enabled) {
        genderDetectEnabled = enabled;
    }

    public void setEffectId(int effectId) {
        this.effectId = effectId;
    }
}
