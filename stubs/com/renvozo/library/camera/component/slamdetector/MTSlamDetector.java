package com.renvozo.library.camera.component.slamdetector;

import com.renvozo.library.camera.CameraComponent;

/**
 * Stand-in for the maker's camera SDK: scene tracking. Plain: it tracks nothing.
 */
public class MTSlamDetector extends CameraComponent {

    public interface OnSlamDetectListener {
    }

    private OnSlamDetectListener listener;

    public void setOnSlamDetectListener(OnSlamDetectListener listener) {
        this.listener = listener;
    }
}
