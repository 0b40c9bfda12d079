package com.renvozo.library.camera;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Stand-in for the maker's camera SDK: what hosts the camera (here the fragment given to the
 * builder), handed to each component.
 */
public class CameraContainer {

    private final Fragment fragment;
    private MTCameraLayout cameraLayout;

    CameraContainer(Fragment fragment) {
        this.fragment = fragment;
    }

    public Context getContext() {
        return fragment.getContext();
    }

    MTCameraLayout getCameraLayout() {
        return cameraLayout;
    }

    void setCameraLayout(MTCameraLayout cameraLayout) {
        this.cameraLayout = cameraLayout;
    }
}
