package com.renvozo.library.camera.component.humanactiondetector;

import com.renvozo.library.camera.CameraComponent;

/**
 * Stand-in for the maker's camera SDK: body action detection. Plain: it detects nothing.
 */
public class MTHumanActionDetector extends CameraComponent {

    public interface OnHumanActionDetectListener {
    }

    private OnHumanActionDetectListener listener;

    public void setHumanActionDetectorListener(OnHumanActionDetectListener listener) {
        this.listener = listener;
    }
}
