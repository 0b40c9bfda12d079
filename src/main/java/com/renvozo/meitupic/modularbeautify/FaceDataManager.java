/*
 * Holds one process-wide set of face detection results: the current FaceData, a copy kept as a
 * backup, the image size used to scale face rectangles, the selected face index and per-face
 * landmark maps. Callers reach it through getInstance, load data with setFaceData or
 * resetFaceData, then may call extractLandmarks to fill landmarkMap and getFaceRect to read
 * normalized face bounds. The image size must be set, directly or through setFaceData, before
 * getFaceRect divides by it. release clears the data, the backup and the landmarks, and sets the
 * selected face back to 0.
 */
package com.renvozo.meitupic.modularbeautify;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;

import java.util.ArrayList;
import java.util.HashMap;

public class FaceDataManager {
    private FaceData faceData;
    /**
     * Holds the result of faceData.copy() taken at load time and is returned by getBackupFaceData.
     */
    private FaceData backupFaceData;

    /**
     * Index list 0 to faceCount-1, rebuilt on every load; for example, 3 faces give {0, 1, 2}.
     */
    private int[] faceIndices;

    private int imageWidth;
    private int imageHeight;

    private int selectedFace = 0;

    private InterPoint interPoint;
    /**
     * Keyed by face index; each value maps a landmark's position as a decimal string ("0" to
     * "117") to its coordinates. release sets it to null and extractLandmarks creates it again.
     */
    private SparseArray<HashMap<String, CoordinatePair>> landmarkMap = new SparseArray<>();

    public static FaceDataManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Keeps the caller's object itself as faceData but stores a copy as the backup. A null
     * argument still replaces faceData but leaves the old backup and faceIndices as they were.
     */
    public void setFaceData(FaceData faceData, int imageWidth, int imageHeight) {
        this.faceData = faceData;
        if (faceData != null) {
            backupFaceData = faceData.copy();
        }
        setImageSize(imageWidth, imageHeight);

        if (this.faceData != null) {
            int faceCount = this.faceData.getFaceCount();
            faceIndices = new int[faceCount];
            for (int i = 0; i < faceIndices.length; i++) {
                faceIndices[i] = i;
            }
        }
    }

    public void setInterPoint(InterPoint interPoint) {
        this.interPoint = interPoint;
    }

    public InterPoint getInterPoint() {
        return interPoint;
    }

    public FaceData getBackupFaceData() {
        return backupFaceData;
    }

    public void setSelectedFace(int selectedFace) {
        this.selectedFace = selectedFace;
    }

    public int getSelectedFace() {
        return selectedFace;
    }

    public void setImageSize(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /**
     * Unlike setFaceData, both the working data and the backup become separate copies. A null
     * argument changes nothing except rebuilding faceIndices from the data already held, and the
     * image size is not touched.
     */
    public void resetFaceData(FaceData faceData) {
        if (faceData != null) {
            backupFaceData = faceData.copy();
            this.faceData = faceData.copy();
        }
        if (this.faceData != null) {
            int faceCount = this.faceData.getFaceCount();
            faceIndices = new int[faceCount];
            for (int i = 0; i < faceIndices.length; i++) {
                faceIndices[i] = i;
            }
        }
    }

    public FaceData getFaceData() {
        return faceData;
    }

    /**
     * Faces whose landmark list is null or holds fewer than 118 points are skipped and keep any
     * map stored earlier for that index. Points past index 117 are ignored.
     */
    public void extractLandmarks() {
        if (faceData == null) {
            return;
        }
        int faceCount = faceData.getFaceCount();
        if (0 == faceCount) {
            return;
        }
        for (int faceIndex = 0; faceIndex < faceCount; faceIndex++) {
            ArrayList<PointF> landmarks = faceData.getFaceLandmark(faceIndex, 2, 1, 1);
            if (landmarks == null || landmarks.size() < 118) {
                continue;
            }

            HashMap<String, CoordinatePair> map = new HashMap<>();
            for (int i = 0; i < 118; i++) {
                CoordinatePair pair = new CoordinatePair();
                pair.setPosition(landmarks.get(i).x, landmarks.get(i).y);
                String key = "" + i;
                pair.setLabel(key);

                map.put(key, pair);
            }
            if (map.size() > 0) {
                // release sets landmarkMap to null, so it is recreated here when landmarks are
                // extracted again after a release.
                if (landmarkMap == null) {
                    landmarkMap = new SparseArray<>();
                }
                landmarkMap.put(faceIndex, map);
            }

        }
    }

    public int getFaceCount() {
        return (faceData == null) ? 0 : faceData.getFaceCount();
    }

    /**
     * Returns the bounds as fractions of the image size: with a 1000x800 image and bounds (200,
     * 100, 600, 500), the result is (0.2, 0.125, 0.6, 0.625). With no data or a null rect, the
     * result is an all-zero RectF.
     */
    public RectF getFaceRect(int faceIndex) {
        RectF rect = null;
        if (faceData == null) {
            rect = new RectF(0f, 0f, 0f, 0f);
        } else {
            Rect bounds = faceData.getFaceRect(faceIndex, imageWidth, imageHeight);
            if (bounds == null) {
                rect = new RectF(0f, 0f, 0f, 0f);
            } else {
                rect = new RectF(bounds.left * 1.0f / imageWidth,
                        bounds.top * 1.0f / imageHeight,
                        bounds.right * 1.0f / imageWidth,
                        bounds.bottom * 1.0f / imageHeight);
            }
        }
        return rect;
    }

    public void resetSelectedFace() {
        selectedFace = 0;
    }

    /**
     * Clears both FaceData objects before dropping them and empties the landmark map, so new data
     * can be loaded afterward. interPoint and the image size stay as they were.
     */
    public void release() {
        if (faceData != null) {
            faceData.clear();
            faceData = null;
        }
        if (backupFaceData != null) {
            backupFaceData.clear();
            backupFaceData = null;
        }
        if (landmarkMap != null) {
            landmarkMap.clear();
            landmarkMap = null;
        }
        selectedFace = 0;
    }

    /**
     * The holder class is initialized on the first getInstance call, so the JVM's class
     * initialization creates the single instance lazily and only once.
     */
    private static class SingletonHolder {
        private static final FaceDataManager INSTANCE = new FaceDataManager();
    }
}
