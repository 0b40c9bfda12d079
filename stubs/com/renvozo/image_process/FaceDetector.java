package com.renvozo.image_process;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

/**
 * Stand-in for the maker's face detector (face SDK). Plain: it finds no faces, so the face data
 * it gives holds the picture's size and no face.
 */
public class FaceDetector {

    public static FaceData detectFaces(NativeBitmap image) {
        if (image == null || image.isRecycled()) {
            return null;
        }
        return new FaceData(image.getWidth(), image.getHeight());
    }
}
