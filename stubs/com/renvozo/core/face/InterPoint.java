package com.renvozo.core.face;

import android.graphics.PointF;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

import java.util.ArrayList;

/**
 * Stand-in for the maker's face landmark interpolation (image SDK). The stand-in face data carry
 * no landmarks, so run() records only the face count and getLandmarks() gives an empty list.
 */
public class InterPoint {

    public enum PointType {
        TYPE_171
    }

    private int mFaceCount;

    public long nativeInstance() {
        return System.identityHashCode(this);
    }

    public boolean run(NativeBitmap bitmap, FaceData faceData) {
        mFaceCount = faceData != null ? faceData.getFaceCount() : 0;
        return mFaceCount > 0;
    }

    public ArrayList<PointF> getLandmarks(int faceIndex, PointType type) {
        return new ArrayList<>();
    }

    public int getFaceCount() {
        return mFaceCount;
    }
}
