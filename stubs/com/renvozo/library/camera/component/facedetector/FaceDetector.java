package com.renvozo.library.camera.component.facedetector;

import android.graphics.Rect;

import java.util.List;

/**
 * Stand-in for the maker's camera SDK: the preview face detector's callback for the faces' screen
 * rectangles.
 */
public class FaceDetector {

    public interface FaceRectListener {
        void setFaces(List<Rect> faces);
    }
}
