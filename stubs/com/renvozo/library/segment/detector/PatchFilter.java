package com.renvozo.library.segment.detector;

import com.renvozo.library.camera.CameraComponent;

/**
 * Stand-in for the maker's camera segmentation unit (segmentation SDK): the body and hair mask
 * filter of the camera preview. Plain: it makes no masks, so its callback is never called.
 */
public class PatchFilter extends CameraComponent {

    public interface FilterCallback {
        boolean isBodySegmentRequired();

        boolean isHairSegmentRequired();

        void onBodyMask(int texID, int textureWidth, int textureHeight);

        void onHairMask(int texID, int textureWidth, int textureHeight);

        void onStrokeVisibleChanged(boolean strokeEnabled);
    }

    public void setFilterCallback(FilterCallback callback) {
    }

    public void start() {
    }

    public void stop() {
    }
}
