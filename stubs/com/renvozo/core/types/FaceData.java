package com.renvozo.core.types;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Stand-in for the maker's face data container (image SDK): the faces found on a picture of
 * detectWidth x detectHeight, each as a rectangle in 0..1 coordinates. The stand-in detector
 * finds no faces, so a FaceData here holds none unless read back from a cache file.
 */
public class FaceData {

    private final ArrayList<RectF> mFaces = new ArrayList<>();
    private int mDetectWidth;
    private int mDetectHeight;

    public FaceData() {
    }

    public FaceData(int detectWidth, int detectHeight) {
        mDetectWidth = detectWidth;
        mDetectHeight = detectHeight;
    }

    public long nativeInstance() {
        return System.identityHashCode(this);
    }

    public synchronized int getFaceCount() {
        return mFaces.size();
    }

    public synchronized void addFace(RectF normalizedRect) {
        mFaces.add(new RectF(normalizedRect));
    }

    public synchronized RectF getFaceRectF(int index) {
        return index >= 0 && index < mFaces.size() ? new RectF(mFaces.get(index)) : null;
    }

    public Rect getFaceRect(int index) {
        return getFaceRect(index, mDetectWidth, mDetectHeight);
    }

    public Rect getFaceRect(int index, int width, int height) {
        RectF r = getFaceRectF(index);
        if (r == null) {
            return null;
        }
        return new Rect((int) (r.left * width), (int) (r.top * height), (int) (r.right * width), (int) (r.bottom * height));
    }

    /** No landmarks are known: an empty list for an existing face, null otherwise. */
    public ArrayList<PointF> getFaceLandmark(int index, int type, int width, int height) {
        return getFaceRectF(index) != null ? new ArrayList<PointF>() : null;
    }

    public int getDetectWidth() {
        return mDetectWidth;
    }

    public int getDetectHeight() {
        return mDetectHeight;
    }

    public synchronized void setDetectSize(int width, int height) {
        mDetectWidth = width;
        mDetectHeight = height;
    }

    public synchronized FaceData copy() {
        FaceData copy = new FaceData(mDetectWidth, mDetectHeight);
        for (RectF r : mFaces) {
            copy.mFaces.add(new RectF(r));
        }
        return copy;
    }

    public synchronized void clear() {
        mFaces.clear();
    }
}
